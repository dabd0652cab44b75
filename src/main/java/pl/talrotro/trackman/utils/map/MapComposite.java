/*
 * Groups map objects so they are drawn, bounded and zoomed as one. draw draws each non-null child
 * and records a two-way link between each returned handle and its child, which the find overloads
 * look up. getBounds merges the bounds of all children.
 */
package pl.talrotro.trackman.utils.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MapComposite implements IMapObject {
	private Collection<IMapObject> elements;
	private Map<Object, IMapObject> drawnElements;
	private Map<IMapObject, Object> mapObjects;

	public MapComposite() {
		this(new ArrayList<IMapObject>());
	}

	public MapComposite(Collection<IMapObject> elements) {
		this.elements = elements;
		this.drawnElements = new HashMap<>();
		this.mapObjects = new HashMap<>();
	}

	@Override
	public Object draw(GoogleMap map) {
		// Both maps are rebuilt, so removed elements and those drawing nothing are not found.
		drawnElements.clear();
		mapObjects.clear();
		for (IMapObject mapObject : elements) {
			if (mapObject == null)
				continue;

			Object drawnObject = mapObject.draw(map);
			if (drawnObject != null) {
				drawnElements.put(drawnObject, mapObject);
				mapObjects.put(mapObject, drawnObject);
			}
		}
		// The key set is a live view of drawnElements, so it changes on the next draw.
		return drawnElements.keySet();
	}

	@Override
	public LatLngBounds getBounds() {
		LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();

		// An empty list returns early, because build() on a builder with no points throws.
		if (elements.isEmpty())
			return null;

		// Did any element expand bounds?
		// Or is builder still empty?
		boolean expanded = false;
		for (IMapObject mapObject : elements) {
			LatLngBounds bounds = mapObject.getBounds();
			if (bounds == null)
				continue;
			expanded = true;
			// Only corners are added: children (0,0)-(1,1) and (2,2)-(3,3) yield (0,0)-(3,3).
			boundsBuilder
					.include(bounds.southwest)
					.include(bounds.northeast);
		}

		if (!expanded)
			return null;

		return boundsBuilder.build();
	}

	@Override
	public void onZoomChanged(float newZoom) {
		for (IMapObject mapObject : elements) {
			mapObject.onZoomChanged(newZoom);
		}
	}

	public void add(IMapObject mapObject) {
		elements.add(mapObject);
	}

	public void remove(IMapObject mapObject) {
		elements.remove(mapObject);
		// Only the child-to-handle link is removed; the handle-to-child link stays until the next
		// draw.
		mapObjects.remove(mapObject);
	}

	/**
	 * The overload is chosen by static type, so an IMapObject held in an Object variable goes to
	 * find(Object).
	 */
	public Object find(IMapObject mapObject) {
		return mapObjects.get(mapObject);
	}

	public IMapObject find(Object drawnObject) {
		return drawnElements.get(drawnObject);
	}
}
