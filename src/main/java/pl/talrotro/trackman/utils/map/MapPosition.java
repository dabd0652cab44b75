/*
 * Draws one recorded position as a small, flat, centred marker titled with the device time. A
 * position that is moving gets a direction icon turned by its course and a snippet showing its
 * speed. A stationary one gets an icon with no direction. The marker from the latest draw is kept
 * so that MapTrack can show or hide individual dots later.
 */
package pl.talrotro.trackman.utils.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DateFormat;
import java.util.Date;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Position;

public class MapPosition implements IMapObject
{
    private final Position position;
    private final Context context;
    private Marker marker;

    public MapPosition(Context context, Position position)
    {
        this.context = context;

        this.position = position;
    }

    @Override
    public Object draw(GoogleMap map)
    {
        if (position == null)
            return null;

        DateFormat format = DateFormat.getDateTimeInstance();
        // A speed that is null or zero discards the course. For example, speed 0 with course 90
        // produces the icon with no direction and no snippet.
        Double course = position.getSpeed() == null || position.getSpeed() == 0
                ? null
                : position.getCourse();

        MarkerOptions options = new MarkerOptions()
                .position(position.toLatLng())
                .anchor(0.5f, 0.5f)
                .flat(true)
                .title(format.format(position.getDeviceTime()));

        if (course != null)
        {
            options.icon(Configuration.getResources().getTrackPointIcon(course.floatValue()));
            String snippet = context.getString(
                    R.string.lbl_map_callout_position_speed,
                    position.getSpeed());
            options.snippet(snippet);
        }
        else
            options.icon(Configuration.getResources().getNoDirTrackIcon());

        // The marker is stored so that setVisible can reach it, and the assignment also returns
        // it.
        return marker = map.addMarker(options);
    }

    @Override
    public LatLngBounds getBounds()
    {
        return LatLngBoundsUtils.fromPoint(new LatLng(
                position.getLatitude(),
                position.getLongitude()));
    }

    @Override
    public void onZoomChanged(float newZoom)
    {}

    public void setVisible(boolean visible)
    {
        // Before the first draw this does nothing, and the call is not remembered for later draws.
        if (marker != null)
            marker.setVisible(visible);
    }

    public Date getTime()
    {
        return position.getDeviceTime();
    }

    public LatLng getLatLng()
    {
        return position.toLatLng();
    }
}
