/*
 * Helpers for geofence shapes and edit points on a Google Map. select and unselect raise or lower
 * the fill alpha of a Polygon or Circle and ignore any other object. addGeofencePoint places a
 * draggable marker tagged with a MarkerInfo that holds its icons and drag-end callback. The count
 * methods give the point limits for each geofence type.
 */
package pl.talrotro.trackman.utils.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.db.model.Geofence;

public class GeofenceUtils {
	public static void select(Object geofenceObject) {
		if (geofenceObject instanceof Polygon) {
			Polygon polygon = (Polygon) geofenceObject;
			// The OR sets the two top alpha bits, making alpha at least 0xC0: 0x40FF0000 becomes
			// 0xC0FF0000, with RGB unchanged.
			polygon.setFillColor(polygon.getFillColor() | 0xC0_00_00_00);
		} else if (geofenceObject instanceof Circle) {
			Circle circle = (Circle) geofenceObject;
			circle.setFillColor(circle.getFillColor() | 0xC0_00_00_00);
		}
	}

	public static void unselect(Object geofenceObject) {
		if (geofenceObject instanceof Polygon) {
			Polygon polygon = (Polygon) geofenceObject;
			// The AND keeps only the 0x40 alpha bit and all RGB bits, so 0xC0FF0000 returns to
			// 0x40FF0000.
			polygon.setFillColor(polygon.getFillColor() & 0x40_FF_FF_FF);
		} else if (geofenceObject instanceof Circle) {
			Circle circle = (Circle) geofenceObject;
			circle.setFillColor(circle.getFillColor() & 0x40_FF_FF_FF);
		}
	}

	/**
	 * Attached to a marker as its tag, which binds that marker to its small and big icons and its
	 * drag-end callback.
	 */
	public static class MarkerInfo {
		private BitmapDescriptor smallIcon;
		private BitmapDescriptor bigIcon;
		private OnMarkerDragEndListener listener;

		public MarkerInfo(BitmapDescriptor smallIcon, BitmapDescriptor bigIcon,
						  OnMarkerDragEndListener listener) {
			this.smallIcon = smallIcon;
			this.bigIcon = bigIcon;
			this.listener = listener;
		}

		public BitmapDescriptor getSmallIcon() {
			return smallIcon;
		}

		public BitmapDescriptor getBigIcon() {
			return bigIcon;
		}

		public void invokeDragEndListener(LatLng newPosition) {
			listener.onDragEnded(newPosition);
		}
	}

	public interface OnMarkerDragEndListener {
		void onDragEnded(LatLng newPosition);
	}

	public static void addGeofencePoint(GoogleMap map, LatLng point,
										 OnMarkerDragEndListener listener) {
		BitmapDescriptor smallIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_geofence_point_red);
		BitmapDescriptor bigIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_geofence_point_red_big);
		MarkerInfo info = new MarkerInfo(smallIcon, bigIcon, listener);

		// An anchor of 0.5, 0.5 centres the icon on the point instead of placing its bottom edge
		// there.
		MarkerOptions markerOptions = new MarkerOptions()
				.draggable(true)
				.icon(info.getSmallIcon())
				.anchor(0.5f, 0.5f)
				.position(point);

		map.addMarker(markerOptions).setTag(info);
	}

	/**
	 * A circle has exactly one point, its centre, while a polygon needs 3 to 20 vertices.
	 */
	public static int getMinPointsCount(Geofence.Type type) {
		switch (type) {
			case CIRCLE:
				return 1;
			case POLYGON:
				return 3;
		}
		throw new UnsupportedOperationException("Not implemented yet.");
	}

	public static int getMaxPointsCount(Geofence.Type type) {
		switch (type) {
			case CIRCLE:
				return 1;
			case POLYGON:
				return 20;
		}
		throw new UnsupportedOperationException("Not implemented yet.");
	}
}
