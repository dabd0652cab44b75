/*
 * Combines a device's trail polyline, its marker and a dot for its latest position for a
 * statistics view. setLatestPosition moves the marker and rebuilds the dot, while addPosition only
 * extends the line. draw puts down the line, then the dot if the marker can't rotate, then the
 * marker. The bounds prefer the line and fall back to the marker.
 */
package pl.talrotro.trackman.utils.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Position;

public class MapStatsTrack implements IMapObject
{
    private final MapMarker marker;
    private final MapPolyline polyline;
    private final Context ctx;
    private MapPosition position;

    public MapStatsTrack(Context ctx, Device device)
    {
        this.ctx = ctx;

        polyline = new MapPolyline(device.getColor());
        marker = new MapMarker(device);
    }

    public void setLatestPosition(Position pos)
    {
        marker.setPosition(pos);
        // setLatestPosition must run before draw when the marker can't rotate, because draw uses
        // this dot without checking it.
        position = new MapPosition(ctx, pos);
    }

    public void addPosition(Position pos)
    {
        // Null positions are skipped, so they leave no gap or entry in the line.
        if(pos == null)
        {
            return;
        }
        polyline.addPoint(pos.toLatLng());
    }

    @Override
    public Object draw(GoogleMap map)
    {
        polyline.draw(map);
        if (!marker.canRotate())
        {
            position.draw(map);
        }
        marker.draw(map);
        // The drawn objects are not returned to the caller.
        return null;
    }

    @Override
    public LatLngBounds getBounds()
    {
        LatLngBounds bounds = polyline.getBounds();

        if (bounds == null)
            return marker.getBounds();
        else
            return bounds;
    }

    @Override
    public void onZoomChanged(float zoom)
    {
        polyline.onZoomChanged(zoom);
        marker.onZoomChanged(zoom);
    }
}
