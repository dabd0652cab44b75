/*
 * Measures the distance between two points, given as Position objects or LatLng values, using
 * Location.distanceBetween.
 */
package pl.talrotro.trackman.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import pl.talrotro.trackman.db.model.Position;

public class DistanceCalculator {
    public static float distanceBetween(Position p1, Position p2) {
        float[] result = new float[1];
        Location.distanceBetween(p1.getLatitude(), p1.getLongitude(), p2.getLatitude(), p2.getLongitude(), result);
        // Location returns metres, and dividing by 1000 gives kilometres, so 1500 m becomes 1.5.
        return result[0]/1000;
    }

    public static float distanceBetween(LatLng latLng1, LatLng latLng2) {
        float[] result = new float[1];
        Location.distanceBetween(latLng1.latitude, latLng1.longitude, latLng2.latitude, latLng2.longitude, result);
        return result[0]/1000;
    }
}
