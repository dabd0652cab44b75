package pl.talrotro.trackman.sync.dtos;

import java.io.Serializable;

/**
 * One geofence point. The constructor takes longitude first, then latitude.
 */
public class PointDto implements Serializable {
    private final double latitude;
    private final double longitude;

    /**
     * Longitude comes first: new PointDto(21.0, 52.2) has latitude 52.2 and longitude 21.0.
     */
    public PointDto(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
