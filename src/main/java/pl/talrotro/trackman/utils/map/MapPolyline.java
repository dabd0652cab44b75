/*
 * Draws a line through an ordered list of points, using one colour and a width of 12. MapTrack and
 * MapStatsTrack use it as a device trail: they append points with addPoint, and MapLatestTrack
 * trims points with removePoint. The bounds come from the current points.
 */
package pl.talrotro.trackman.utils.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MapPolyline implements IMapObject
{
    private static final float STROKE_WIDTH = 12.f;

    private final List<LatLng> points;
    private final int color;

    public MapPolyline(int color)
    {
        points = new ArrayList<>();
        this.color = color;
    }

    public MapPolyline(Collection<LatLng> points, int color)
    {
        // The points are copied into a new list, so the caller's collection stays separate.
        this.points = new ArrayList<>(points);
        this.color = color;
    }

    @Override
    public Object draw(GoogleMap map)
    {
        PolylineOptions options = new PolylineOptions()
                .addAll(points)
                .color(color)
                .width(STROKE_WIDTH);

        // Each call adds a new polyline to the map and returns it.
        return map.addPolyline(options);
    }

    @Override
    public void onZoomChanged(float newZoom)
    {

    }

    public void addPoint(LatLng latLng)
    {
        points.add(latLng);
    }

    public void removePoint(LatLng latLng)
    {
        // List.remove(Object) removes only the first LatLng with equal coordinates. If several
        // points are equal, the later copies stay.
        points.remove(latLng);
    }

    @Override
    public LatLngBounds getBounds()
    {
        // MapStatsTrack treats a null result here as meaning there is no trail and falls back to
        // its marker.
        return LatLngBoundsUtils.fromPoints(points.toArray(new LatLng[points.size()]));
    }
}
