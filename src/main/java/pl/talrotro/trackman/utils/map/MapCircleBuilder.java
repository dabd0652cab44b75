/*
 * Editable circle geofence. draw adds a red outline, a draggable red centre marker and a green
 * radius marker due east of the centre. Dropping the centre marker moves center, and dropping the
 * radius marker sets radius to its distance from center. The callbacks only change fields, so a
 * later draw shows them; build then writes the centre and radius into a Geofence.
 */
package pl.talrotro.trackman.utils.map;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import java.util.Collections;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.db.model.GeofencePoint;

public class MapCircleBuilder implements IMapObject {
	private static final float STROKE_WIDTH = 4f;
	private static final int STROKE_COLOR = Color.RED;
	private LatLng center;
	private double radius;

	public void setCenter(LatLng newCenter) {
		this.center = newCenter;
	}

	public void setRadius(double newRadius) {
		this.radius = newRadius;
	}

	@Override
	public Object draw(GoogleMap map) {
		// Without a centre, nothing is drawn.
		if (center == null) {
			return null;
		}

		// Not clickable and without fill, unlike MapCircle.
		map.addCircle(new CircleOptions()
				.center(center)
				.radius(radius)
				.strokeWidth(STROKE_WIDTH)
				.strokeColor(STROKE_COLOR));

		GeofenceUtils.addGeofencePoint(map, center,
				new GeofenceUtils.OnMarkerDragEndListener() {
					@Override
					public void onDragEnded(LatLng newPosition) {
						center = newPosition;
					}
				});


		GeofenceUtils.MarkerInfo info = new GeofenceUtils.MarkerInfo(
				BitmapDescriptorFactory.fromResource(R.drawable.map_geofence_point_green),
				BitmapDescriptorFactory.fromResource(R.drawable.map_geofence_point_green_big),
				new GeofenceUtils.OnMarkerDragEndListener() {
					@Override
					public void onDragEnded(LatLng markerPosition) {
						// Uses center as it is at drag time, so a marker dropped 250 m away gives
						// a radius of 250.0 metres.
						radius = SphericalUtil.computeDistanceBetween(center, markerPosition);
					}
				});

		// Heading 90 is east; with a radius of 0, the marker starts on the centre.
		MarkerOptions markerOptions = new MarkerOptions()
				.draggable(true)
				.icon(info.getSmallIcon())
				.anchor(0.5f, 0.5f)
				.position(SphericalUtil.computeOffset(center, radius, 90));

		map.addMarker(markerOptions).setTag(info);

		// Always null, so MapComposite keeps no handle for the builder.
		return null;
	}

	@Override
	public LatLngBounds getBounds() {
		// A zero radius would give a box of zero size, so null is returned and a composite skips
		// this object.
		if (center == null || radius == 0) {
			return null;
		}
		return new LatLngBounds.Builder()
				.include(SphericalUtil.computeOffset(center, radius, 0))
				.include(SphericalUtil.computeOffset(center, radius, 90))
				.include(SphericalUtil.computeOffset(center, radius, 180))
				.include(SphericalUtil.computeOffset(center, radius, 270))
				.build();
	}

	public Geofence build(Geofence geofence) {
		// The cast truncates, so 250.9 m is saved as 250.
		geofence.setRadius((int) radius);
		if (center == null) {
			// Without a centre the geofence gets an empty point list, and canBeSaved reports false
			// for this case.
			geofence.setPoints(Collections.<GeofencePoint>emptyList());
		} else {
			geofence.setPoints(Collections.singletonList(
					new GeofencePoint(center.latitude, center.longitude)));
		}
		return geofence;
	}

	public boolean canBeSaved() {
		return center != null;
	}

	@Override
	public void onZoomChanged(float newZoom) {}
}
