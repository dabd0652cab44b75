/*
 * Keeps the trail of a device's recent positions and adds a marker that follows the newest
 * position. The marker becomes a child of the composite in the constructor, so it is drawn
 * together with the trail and its per-position dots. Each draw first drops the points that are
 * more than an hour old and then draws the rest. The bounds depend on the selection: a selected
 * track reports only the marker, and an unselected one reports the trail widened to include the
 * marker.
 */
package pl.talrotro.trackman.utils.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Calendar;
import java.util.Date;

import pl.talrotro.trackman.db.model.Position;

public class MapLatestTrack extends MapTrack
{
    private final MapMarker marker;

    private boolean isSelected;

    public MapLatestTrack(Context context, int color, MapMarker marker)
    {
        // The dot for the last position is shown only when the marker can't rotate.
        super(context, color, !marker.canRotate());
        this.marker = marker;
        add(marker);
    }

    @Override
    public void addPosition(Position pos)
    {
        // A null position only clears the marker, which then draws nothing and has null bounds.
        // The trail is left as it is.
        if (pos == null)
            marker.setPosition(null);
        else
        {
            super.addPosition(pos);
            marker.setPosition(pos);
        }
    }

    @Override
    public LatLngBounds getBounds()
    {
        LatLngBounds markerBounds = marker.getBounds();
        LatLngBounds superBounds = super.getBounds();

        // When selected, or when the trail has no points, the bounds cover only the marker, so the
        // camera centres on the device. A hidden marker leaves the trail's bounds.
        if (isSelected || superBounds == null)
            return markerBounds;
        else if (markerBounds == null)
            return superBounds;
        else
            return superBounds
                    .including(markerBounds.northeast)
                    .including(markerBounds.southwest);
    }

    public void setSelected(boolean selected)
    {
        isSelected = selected;
        marker.setSelected(selected);
    }

    @Override
    public Object draw(GoogleMap map)
    {
        //remove points older than 1 hour
        Calendar cal = Calendar.getInstance();
        // This subtracts one hour from the current time, and Calendar handles crossing midnight or
        // a day boundary.
        cal.add(Calendar.HOUR_OF_DAY, -1);
        Date start = cal.getTime();

        // Each point that is too old is removed from the polyline (by equal coordinates), from the
        // points list and from the composite's children. After a removal the index steps back
        // because the next element has shifted into slot i. For example, with times [0:50, 0:55,
        // 1:30] and a cutoff of 1:00, i=0 removes 0:50, then 0:55 is checked again at i=0, and
        // 1:30 stays.
        for(int i = 0; i < points.size(); ++i)
        {
            if(points.get(i).getTime().before(start))
            {
                polyline.removePoint(points.get(i).getLatLng());
                remove(points.remove(i));
                --i;
            }
        }

        return super.draw(map);
    }

    public MapMarker getMarker()
    {
        return marker;
    }
}
