/*
 * Builds LatLngBounds for a single point, a circle or a set of points.
 */
package pl.talrotro.trackman.utils.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

public class LatLngBoundsUtils {
	// This is roughly 70-140 meters.
	private static final double POINT_BOUNDS = 0.001;

	/**
	 * Pads the point by 0.001 degrees on each side: for (52.0, 21.0) the box runs from (51.999,
	 * 20.999) to (52.001, 21.001).
	 */
	public static LatLngBounds fromPoint(LatLng point) {
		LatLng southWest = new LatLng(point.latitude - POINT_BOUNDS,
				point.longitude - POINT_BOUNDS);
		LatLng northEast = new LatLng(point.latitude + POINT_BOUNDS,
				point.longitude + POINT_BOUNDS);
		return new LatLngBounds(southWest, northEast);
	}

	/**
	 * radius is in metres. Offsets north, east, south and west reach the circle's extremes in
	 * latitude and longitude.
	 */
	public static LatLngBounds fromCircle(LatLng center, double radius) {
		return new LatLngBounds.Builder()
				.include(SphericalUtil.computeOffset(center, radius, 0))
				.include(SphericalUtil.computeOffset(center, radius, 90))
				.include(SphericalUtil.computeOffset(center, radius, 180))
				.include(SphericalUtil.computeOffset(center, radius, 270))
				.build();
	}

	/**
	 * No points gives null. One point goes through fromPoint, since a builder holding one point
	 * would give a box of zero size.
	 */
	public static LatLngBounds fromPoints(LatLng... points) {
		if (points.length == 0)
			return null;

		if (points.length == 1)
			return fromPoint(points[0]);

		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (LatLng point : points) {
			builder.include(point);
		}
		return builder.build();
	}
}
