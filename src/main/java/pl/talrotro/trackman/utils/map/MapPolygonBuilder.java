/*
 * Holds a polygon that is still being edited. addPoint appends vertices and drops the oldest one
 * once the count exceeds the maximum for polygon geofences, and popPoint removes the newest. draw
 * places a point marker for each vertex through GeofenceUtils, each with a listener that writes a
 * dragged location back into the list. It then adds a red outline with no fill. build copies the
 * vertices into a geofence, and canBeSaved checks the minimum vertex count.
 */
package pl.talrotro.trackman.utils.map;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.db.model.GeofencePoint;

public class MapPolygonBuilder implements IMapObject
{
    private static final float STROKE_WIDTH = 4F;
    private static final int STROKE_COLOR = Color.RED;

    private List<LatLng> points;

    public MapPolygonBuilder()
    {
        points = new ArrayList<>();
    }

    public void addPoint(LatLng point)
    {
        points.add(point);

        // The newest points are kept. For example, if the maximum were 3, adding a fourth point
        // removes the first.
        if (points.size() > GeofenceUtils.getMaxPointsCount(Geofence.Type.POLYGON))
            points.remove(0);
    }

    public void setPoints(List<GeofencePoint> points)
    {
        // This replaces the current list instead of appending to it, and no maximum is applied
        // here.
        this.points.clear();
        for (GeofencePoint point : points)
            this.points.add(new LatLng(point.getLatitude(), point.getLongitude()));
    }

    @Override
    public Object draw(GoogleMap map)
    {
        // draw always returns null, and an empty list draws nothing at all.
        if (points.isEmpty())
            return null;

        for (int i = 0; i < points.size(); i++)
        {
            // Each listener holds the index the vertex had when it was drawn. The map must
            // therefore be redrawn after points are added or popped, so that the indices match the
            // list again.
            GeofenceUtils.addGeofencePoint(map, points.get(i), new MarkerDragEndListener(i));
        }

        map.addPolygon(new PolygonOptions()
                .addAll(points)
                .strokeColor(STROKE_COLOR)
                .strokeWidth(STROKE_WIDTH));
        return null;
    }

    @Override
    public LatLngBounds getBounds()
    {
        return LatLngBoundsUtils.fromPoints(points.toArray(new LatLng[points.size()]));
    }


    @Override
    public void onZoomChanged(float newZoom)
    {

    }

    private class MarkerDragEndListener implements GeofenceUtils.OnMarkerDragEndListener
    {
        private int position;

        public MarkerDragEndListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onDragEnded(LatLng point)
        {
            // This replaces the vertex at the stored index with the drop location. The outline
            // picks up the change on the next draw.
            points.set(position, point);
        }
    }

    public Geofence build(Geofence result)
    {
        // The result is given fresh GeofencePoints in list order, and the same geofence object is
        // returned after being mutated.
        List<GeofencePoint> points = new ArrayList<>();

        for (LatLng point : this.points)
            points.add(new GeofencePoint(point.latitude, point.longitude));

        result.setPoints(points);

        return result;
    }

    public void popPoint()
    {
        // Does nothing when the list is empty.
        if (!points.isEmpty())
            points.remove(points.size() - 1);
    }

    public boolean canBeSaved()
    {
        return points.size() >= GeofenceUtils.getMinPointsCount(Geofence.Type.POLYGON);
    }
}
