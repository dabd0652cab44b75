package pl.talrotro.trackman.db.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * One point of a geofence. Geofence stores its points as "latitude longitude" items separated by
 * commas.
 */
public class GeofencePoint implements Serializable {
    private final double latitude;
    private final double longitude;

    public GeofencePoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Parses one "latitude longitude" item, e.g. "52.23 21.01".
     */
    public static GeofencePoint parse(String text) {
        // Surrounding and repeated whitespace is tolerated, and tokens after the second are
        // ignored; fewer than two tokens throw ArrayIndexOutOfBoundsException, and non-numbers
        // throw NumberFormatException.
        String[] parts = text.trim().split("\\s+");
        return new GeofencePoint(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }
}
