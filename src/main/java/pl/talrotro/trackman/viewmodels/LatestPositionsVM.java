/*
 * Groups incoming positions into one latest-position track per device and presents all the tracks
 * as a single map object. addPosition creates a track and records the device under its id the
 * first time that device is seen, then appends the position to the device's track.
 * setSelectedDeviceId uses the id lookup to mark one track as selected. While a track is selected,
 * getBounds returns only that track's bounds; otherwise it returns the union of every track that
 * has bounds. draw and onZoomChanged pass the call on to every track.
 */
package pl.talrotro.trackman.viewmodels;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Position;
import pl.talrotro.trackman.utils.map.IMapObject;
import pl.talrotro.trackman.utils.map.IMarkerFactory;
import pl.talrotro.trackman.utils.map.MapLatestTrack;
import pl.talrotro.trackman.utils.map.MapMarker;
import pl.talrotro.trackman.utils.map.MapTrack;

public class LatestPositionsVM implements Cloneable, IMapObject {
    /**
     * Keyed by Device, so lookups rely on Device equality and hashing; a key gets its track on its
     * first addPosition.
     */
    private final Map<Device, MapLatestTrack> latestTrackMap;
    /**
     * Maps a device id to the Device key used in latestTrackMap, so selection by id can reach the
     * track.
     */
    private final Map<Long, Device> deviceMap;
    private final Context context;
    private final IMarkerFactory markerFactory;
    /**
     * Null when no device is selected or when the selected id has no track.
     */
    private MapLatestTrack selectedTrack;

    public LatestPositionsVM(Context context, IMarkerFactory factory) {
        this.context = context;
        latestTrackMap = new HashMap<>();
        deviceMap = new HashMap<>();
        markerFactory = factory;
    }

    public void addPosition(Device d, Position p) {
        if(!latestTrackMap.containsKey(d)) {
            latestTrackMap.put(d, new MapLatestTrack(context, d.getColor(), markerFactory.create(d)));
            deviceMap.put(d.getId(), d);
        }
        latestTrackMap.get(d).addPosition(p);
    }

    public MapLatestTrack getLatestTrack(Device d) {
        return latestTrackMap.get(d);
    }

    public Set<Device> getDevices() {
        return latestTrackMap.keySet();
    }

    /**
     * Shallow copy from Object.clone: the clone shares the same maps, context, factory and
     * selected track with this instance.
     */
    @Override
    public LatestPositionsVM clone() {
        try {
            return (LatestPositionsVM)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public int getColor(Device device) {
        return device.getColor();
    }

    @Override
    public LatLngBounds getBounds() {
        if(selectedTrack != null) {
            return selectedTrack.getBounds();
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // With no tracks this returns null before build is reached, since
        // LatLngBounds.Builder.build fails when nothing was included.
        if(latestTrackMap.isEmpty())
            return null;
        // Set once any track has bounds; tracks whose bounds are null are skipped, and if all of
        // them are null the result is null.
        boolean ok = false;
        for(MapTrack track: latestTrackMap.values()) {
            LatLngBounds latLngBounds = track.getBounds();
            if(latLngBounds == null) {
                continue;
            }
            ok = true;
            builder.include(latLngBounds.southwest)
                    .include(latLngBounds.northeast);
        }
        if(!ok) {
            return null;
        }
        return builder.build();
    }

    @Override
    public void onZoomChanged(float zoom) {
        for(MapLatestTrack track: latestTrackMap.values()) {
            track.onZoomChanged(zoom);
        }
    }

    @Override
    public Object draw(GoogleMap map) {
        List<Object> l = new ArrayList<>();
        for(MapTrack track: latestTrackMap.values()) {
            l.add(track.draw(map));
        }
        return l;
    }

    /**
     * The previous track is unselected first; a null or unknown id leaves nothing selected,
     * because both map lookups then return null.
     */
    public void setSelectedDeviceId(Long selectedDeviceId) {
        if(selectedTrack != null)
            selectedTrack.setSelected(false);
        selectedTrack = latestTrackMap.get(deviceMap.get(selectedDeviceId));
        if(selectedTrack != null)
            selectedTrack.setSelected(true);
    }

    public MapMarker getSelectedMarker() {
        if(selectedTrack == null)
            return null;
        return selectedTrack.getMarker();
    }
}
