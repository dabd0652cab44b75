/*
 * Draws a fixed, clickable polygon that is filled and outlined in one colour. fromGeofence builds
 * it from a stored geofence by turning each of the geofence's points into a vertex in the same
 * order. After each polygon is added to the map, it is passed to GeofenceUtils.unselect. The
 * bounds cover every vertex.
 */
package pl.talrotro.trackman.utils.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.db.model.GeofencePoint;

public class MapPolygon implements IMapObject
{
    private static final float STROKE_WIDTH = 4.f;

    private final List<LatLng> vertices;
    private final int color;

    public MapPolygon(Collection<LatLng> vertices, int color)
    {
        // The vertices are copied into a new list, so later changes to the caller's collection
        // don't reach this polygon.
        this.vertices = new ArrayList<>(vertices);
        this.color = color;
    }

    @Override
    public Object draw(GoogleMap map)
    {
        PolygonOptions options = new PolygonOptions()
                .addAll(vertices)
                .fillColor(color)
                .strokeColor(color)
                .strokeWidth(STROKE_WIDTH)
                .clickable(true);

        Polygon polygon = map.addPolygon(options);

        // This runs right after the polygon is added, so every freshly drawn polygon starts in the
        // unselected state.
        GeofenceUtils.unselect(polygon);

        return polygon;
    }

    @Override
    public LatLngBounds getBounds()
    {
        // If there are no vertices, LatLngBounds.Builder.build throws an IllegalStateException.
        LatLngBounds.Builder builder = LatLngBounds.builder();

        for (LatLng latLng : vertices)
            builder.include(latLng);

        return builder.build();
    }

    @Override
    public void onZoomChanged(float newZoom) {

    }

    public static MapPolygon fromGeofence(Geofence geofence)
    {
        List<LatLng> vertices = new ArrayList<>();

        for (GeofencePoint point : geofence.getPoints())
        {
            vertices.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }

        return new MapPolygon(vertices, geofence.getColor());
    }
}
