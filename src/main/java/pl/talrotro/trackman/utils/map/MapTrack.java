/*
 * A composite of one trail polyline and one MapPosition dot for each added position. addPosition
 * appends to both and registers the dot as a child, so the composite draws it. draw then applies
 * showLast to the last dot and remembers the map. onZoomChanged hides every dot except the last
 * one when the zoom is below 13. It reads the zoom from the remembered map, so draw must run
 * before it.
 */
package pl.talrotro.trackman.utils.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import pl.talrotro.trackman.db.model.Position;

public class MapTrack extends MapComposite
{
    private final Context context;
    protected final MapPolyline polyline;
    protected final ArrayList<MapPosition> points;
    private boolean showLast;
    private GoogleMap map;

    public MapTrack(Context context, int color, boolean showLast)
    {
        this.context = context;
        polyline = new MapPolyline(color);
        points = new ArrayList<>();
        this.showLast = showLast;

        add(polyline);
    }

    public void addPosition(Position position)
    {
        // The position must be non-null.
        LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
        polyline.addPoint(latLng);

        MapPosition mapPosition = new MapPosition(context, position);
        points.add(mapPosition);
        add(mapPosition);
    }
    @Override
    public Object draw(GoogleMap map)
    {
        Object objects = super.draw(map);
        // Visibility is set after the composite draw, because the dot's marker exists only once it
        // has been drawn.
        if (!points.isEmpty())
            points.get(points.size() - 1).setVisible(showLast);
        if (this.map == null || this.map != map)
            this.map = map;
        return objects;
    }

    @Override
    public LatLngBounds getBounds()
    {
        return polyline.getBounds();
    }

    @Override
    public void onZoomChanged(float newZoom)
    {
        super.onZoomChanged(newZoom);

        // The zoom is read from the map camera rather than from the newZoom argument.
        float zoom = map.getCameraPosition().zoom;
        boolean visible = zoom >= 13;
        // The last dot is excluded because showLast controls it. For example, with 5 dots at zoom
        // 12, dots 0 to 3 are hidden and dot 4 is left as it is.
        for (int i = 0; i < points.size() - 1; i++)
            points.get(i).setVisible(visible);
    }
}
