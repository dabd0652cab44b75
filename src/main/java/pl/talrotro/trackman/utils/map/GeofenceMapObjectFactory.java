/*
 * Picks the map shape for a geofence: CIRCLE gives a MapCircle, POLYGON gives a MapPolygon, and
 * any other type throws a RuntimeException.
 */
package pl.talrotro.trackman.utils.map;

import android.support.annotation.NonNull;

import pl.talrotro.trackman.db.model.Geofence;

public class GeofenceMapObjectFactory {
	@NonNull
	public IMapObject create(Geofence geofence) {
		switch (geofence.getType()) {
			case CIRCLE:
				return MapCircle.fromGeofence(geofence);
			case POLYGON:
				return MapPolygon.fromGeofence(geofence);
		}
		throw new RuntimeException();
	}
}
