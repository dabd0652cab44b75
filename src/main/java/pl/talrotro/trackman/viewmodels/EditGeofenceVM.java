/*
 * Holds the in-progress shape of a geofence being edited on a map. It keeps both a circle builder
 * and a polygon builder, and sends each call to the one matching the geofence's current type. The
 * constructor seeds the matching builder from the existing geofence. Map taps go through addPoint
 * and popPoint, and toDbObject has the active builder produce the geofence.
 */
package pl.talrotro.trackman.viewmodels;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;

import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.db.model.GeofencePoint;
import pl.talrotro.trackman.utils.map.MapCircleBuilder;
import pl.talrotro.trackman.utils.map.MapPolygonBuilder;

public class EditGeofenceVM {
    private final Geofence geofence;
    private MapCircleBuilder circleBuilder;
    private MapPolygonBuilder polygonBuilder;

    public EditGeofenceVM(Geofence geofence) {
        this.geofence = geofence;
        circleBuilder = new MapCircleBuilder();
        // The 500 radius survives only for geofences that start as polygons and are later switched
        // to circles, since a circle geofence overwrites it with its own radius.
        circleBuilder.setRadius(500);   // default
        polygonBuilder = new MapPolygonBuilder();
        switch (geofence.getType()) {
            case CIRCLE:
                if (!geofence.getPoints().isEmpty()) {
                    // A circle stores its center as its first point.
                    circleBuilder.setCenter(geofence.getPoints().get(0).toLatLng());
                }
                circleBuilder.setRadius(geofence.getRadius());
                break;
            case POLYGON:
                polygonBuilder.setPoints(geofence.getPoints());
                break;
        }
    }


    /**
     * On a circle each tap moves the center; on a polygon each tap appends a vertex.
     */
    public void addPoint(LatLng point) {
        switch (geofence.getType()) {
            case CIRCLE:
                circleBuilder.setCenter(point);
                break;
            case POLYGON:
                polygonBuilder.addPoint(point);
                break;
        }
    }

    public Geofence.Type getType() {
        return geofence.getType();
    }

    /**
     * Only the circle center is reset; polygon points remain and reappear if the type is switched
     * back.
     */
    public void setType(Geofence.Type type) {
        geofence.setType(type);
        circleBuilder.setCenter(null);
    }

    public void draw(GoogleMap map) {
        switch (geofence.getType()) {
            case CIRCLE:
                circleBuilder.draw(map);
                break;
            case POLYGON:
                polygonBuilder.draw(map);
                break;
        }
    }

    public LatLngBounds getBounds() {
        switch (geofence.getType()) {
            case CIRCLE:
                return circleBuilder.getBounds();
            case POLYGON:
                return polygonBuilder.getBounds();
            default:
                // Types other than circle and polygon have no bounds; toDbObject and canBeSaved
                // throw for them instead.
                return null;
        }
    }

    public Geofence toDbObject() {
        switch (geofence.getType()) {
            case CIRCLE:
                return circleBuilder.build(geofence);
            case POLYGON:
                return polygonBuilder.build(geofence);
            default:
                throw new UnsupportedOperationException("Not implemented yet.");
        }
    }

    /**
     * Empties both builders whatever the current type, unlike popPoint, which touches only the
     * active one.
     */
    public void clear() {
        circleBuilder.setCenter(null);
        polygonBuilder.setPoints(Collections.<GeofencePoint>emptyList());
    }

    public void popPoint() {
        switch (geofence.getType()) {
            case CIRCLE:
                circleBuilder.setCenter(null);
                break;
            case POLYGON:
                polygonBuilder.popPoint();
                break;
        }
    }

    public boolean canBeSaved() {
        switch (getType()) {
            case CIRCLE:
                return circleBuilder.canBeSaved();
            case POLYGON:
                return polygonBuilder.canBeSaved();
            default:
                throw new UnsupportedOperationException("Not implemented yet.");
        }
    }
}
