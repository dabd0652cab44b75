/*
 * Extends a map marker with the device id and the last known speed, and builds the marker's
 * snippet text from that speed and the distance to the user's position.
 */
package pl.talrotro.petio.map;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import pl.talrotro.petio.R;
import pl.talrotro.trackman.db.model.Position;
import pl.talrotro.trackman.utils.DistanceCalculator;
import pl.talrotro.trackman.utils.map.MapMarker;

public class PetMapMarker extends MapMarker {

    private Double speed;
    private final long deviceId;

    public PetMapMarker(Long iconId, String name, long deviceId) {
        super(iconId, name, false);
        this.deviceId = deviceId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    @Override
    public void setPosition(Position position) {
        super.setPosition(position);
        // A null position keeps the speed from the previous fix.
        if (position != null)
            this.speed = position.getSpeed();
    }

    /**
     * Either line may be missing; with no speed and no user position, the snippet becomes an empty
     * string.
     */
    public void prepareSnippet(Context context, LatLng myPosition) {
        StringBuilder builder = new StringBuilder();
        if (speed != null) {
            builder.append(context.getString(R.string.lbl_map_callout_position_speed, speed));
            builder.append("\n");
        }

        // Distance needs both ends, so it is skipped until the marker has a position.
        if (myPosition != null && position != null) {
            builder.append(context.getString(R.string.marker_snippet_distance_format,
                    DistanceCalculator.distanceBetween(position, myPosition)));
        }

        this.setSnippet(builder.toString());
    }
}
