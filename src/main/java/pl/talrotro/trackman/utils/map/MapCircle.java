/*
 * A fixed geofence circle. draw adds a clickable circle with the given centre, a radius in metres
 * and one color for both fill and stroke, then lowers the fill alpha to the unselected look.
 * Bounds come from LatLngBoundsUtils.fromCircle, and zoom changes are ignored.
 */
package pl.talrotro.trackman.utils.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.db.model.GeofencePoint;

public class MapCircle implements IMapObject {
	private final LatLng latLng;
	private final double radius;
	private final int color;

	private static float STROKE_WIDTH = 4f;

	public MapCircle(LatLng latLng, double radius, int color) {
		this.latLng = latLng;
		this.radius = radius;
		this.color = color;
	}

	@Override
	public Object draw(GoogleMap map) {
		Circle circle = map.addCircle(new CircleOptions()
				.center(latLng)
				.radius(radius)
				.fillColor(color)
				.strokeColor(color)
				.strokeWidth(STROKE_WIDTH)
				.clickable(true));
		// The fill starts unselected, so an alpha of 0xFF becomes 0x40. The Circle is returned as
		// this object's handle.
		GeofenceUtils.unselect(circle);
		return circle;
	}

	@Override
	public LatLngBounds getBounds() {
		return LatLngBoundsUtils.fromCircle(latLng, radius);
	}

	public static MapCircle fromGeofence(Geofence geofence) {
		// The geofence's first point is the centre, so an empty point list makes get(0) throw.
		GeofencePoint point = geofence.getPoints().get(0);
		return new MapCircle(new LatLng(point.getLatitude(),
				point.getLongitude()),
				geofence.getRadius(),
				geofence.getColor());
	}

	@Override
	public void onZoomChanged(float newZoom) {

	}
}
