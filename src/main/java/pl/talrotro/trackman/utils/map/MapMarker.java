/*
 * Draws one device marker at the last position given to setPosition. Rotating icons are drawn
 * flat, centred and turned by the course, and their info-window anchor is moved around the icon's
 * edge by the course. Other icons are pinned at their bottom centre. Each draw adds a new map
 * marker, stores it, and tags it with this object so that map callbacks can find their way back
 * here.
 */
package pl.talrotro.trackman.utils.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Position;

public class MapMarker implements IMapObject
{
    private final String title;
    private final Long iconId;
    protected LatLng position;
    private boolean isSelected;
    private Marker marker;
    protected double course;
    private String snippet = "";
    private boolean canRotate;

    public MapMarker(Long iconId, String title, boolean canRotate)
    {
        this.iconId = iconId;
        this.title = title;
        isSelected = false;
        this.canRotate = canRotate;
    }

    public MapMarker(Device device)
    {
        // Takes the icon, the title and whether the icon rotates from the device.
        this(device.getResourcesIconId(), device.getName(), device.canIconRotate());
    }

    @Override
    public Object draw(GoogleMap map)
    {
        // With no position nothing is drawn, and the marker field keeps whatever the previous draw
        // stored.
        if (position == null)
        {
            return null;
        }

        float anchorU;
        float anchorV;

        MarkerOptions options = new MarkerOptions()
                .position(position)
                .icon(getIcon()).title(title)
                .zIndex(2);
        // The snippet is applied only when it is non-empty. Subclasses set it through setSnippet.
        if(!"".equals(snippet))
        {
            options.snippet(snippet);
        }
        // The rotation is in degrees clockwise from north. Because the marker is flat, it turns
        // with the map.
        if (canRotate)
        {
            anchorU = windowAnchorU((float)course);
            anchorV = windowAnchorV((float)course);
            options.anchor(0.5f, 0.5f).rotation((float)course).flat(true).infoWindowAnchor(anchorU, anchorV);
        }
        else
        {
            options.anchor(0.5f, 1.0f);
        }

        marker = map.addMarker(options);
        // Selection is read only here, so setSelected has no effect on a marker that has already
        // been drawn.
        if (isSelected)
            marker.showInfoWindow();
        marker.setTag(this);

        return marker;
    }

    public void setPosition(Position position)
    {
        if (position == null)
        {
            this.position = null;
            course = 0;
        }
        else
        {
            this.position = position.toLatLng();
            // A missing course becomes 0, so the icon points north.
            course = position.getCourse() != null ? position.getCourse() : 0;
        }
    }

    public void setSelected(boolean isSelected)
    {
        this.isSelected = isSelected;
    }

    @Override
    public LatLngBounds getBounds()
    {
        if (position == null)
            return null;

        return LatLngBoundsUtils.fromPoint(position);
    }

    private BitmapDescriptor getIcon()
    {
        return Configuration.getResources().getMarker(iconId, 1);
    }

    protected void setSnippet(String snippet)
    {
        this.snippet = snippet;
    }

    public Marker getMarker()
    {
        return marker;
    }

    public boolean canRotate()
    {
        return canRotate;
    }

    @Override
    public void onZoomChanged(float zoom) {

    }

    /**
     * This traces the icon's border against the rotation so that, once the icon is turned
     * clockwise, the anchor lands on the screen-top edge. Course 0 gives U=0.5 and V=0, which is
     * the top centre. Course 45 gives U=0 and V=0, the top-left corner. Course 90 gives U=0 and
     * V=0.5, the left middle. Course 337.5 gives U=0.5-(-22.5*0.5/45)=0.75 and V=0.
     */
    private float windowAnchorU(float course)
    {
        if (course >= 0 && course < 45)
        {
            return 0.5f - ((course * 0.5f) / 45.0f);
        }
        else if (course >= 45 && course < 135)
        {
            return 0.0f;
        }
        else if (course >= 135 && course < 225)
        {
            return (course - 135) / 90.0f;
        }
        else if (course >= 225 && course < 315)
        {
            return 1.0f;
        }
        else
        {
            return 0.5f - (((course - 360) * 0.5f) / 45.0f);
        }
    }

    /**
     * This is the vertical half of the same border trace. Course 90 gives (90-45)/90=0.5, course
     * 180 gives 1 (the bottom edge), and course 270 gives 1-(45/90)=0.5.
     */
    private float windowAnchorV(float course)
    {
        if (course >= 45 && course < 135)
        {
            return (course - 45) / 90.0f;
        }
        else if (course >= 135 && course < 225)
        {
            return 1.0f;
        }
        else if (course >= 225 && course < 315)
        {
            return 1.0f - (course - 225) / 90.0f;
        }
        else
        {
            return 0.0f;
        }
    }
}
