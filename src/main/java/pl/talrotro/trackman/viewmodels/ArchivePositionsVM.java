/*
 * Wraps a device and a list of its archived positions as a single map object. The constructor
 * builds a MapArchiveTrack from the device color and a marker, and feeds it every position. Draw,
 * bounds, zoom and selection calls are then passed straight to that track. The marker's current
 * position is fixed once, at construction.
 */
package pl.talrotro.trackman.viewmodels;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Position;
import pl.talrotro.trackman.utils.map.IMapObject;
import pl.talrotro.trackman.utils.map.IMarkerFactory;
import pl.talrotro.trackman.utils.map.MapArchiveTrack;
import pl.talrotro.trackman.utils.map.MapMarker;

public class ArchivePositionsVM implements IMapObject {
    private final Device device;
    private final List<Position> positions;
    private final MapArchiveTrack track;

    public ArchivePositionsVM(Context context, Device dev, List<Position> pos, IMarkerFactory markerFactory, boolean endOnDeviceLastPosition) {
        device = dev;
        positions = pos;
        // A deleted device comes as null; its track gets a nameless marker and the caller refuses it.
        track = new MapArchiveTrack(context, dev == null ? 0 : dev.getColor(),
                dev == null ? new MapMarker(null, null, false) : markerFactory.create(dev));
        // The marker sits on the device's live last position only when asked and when the device
        // exists. Otherwise it sits on the final archived point, and an empty list leaves it
        // unset.
        if (endOnDeviceLastPosition && dev != null) {
            track.setCurrentPosition(dev.getLastPosition());
        } else if (!positions.isEmpty())  {
            track.setCurrentPosition(positions.get(positions.size() - 1));
        }
        for (Position p : positions) {
            track.addPosition(p);
        }
    }

    /**
     * Built fresh on each call in the same order as the archived list, so callers may modify the
     * result.
     */
    public List<LatLng> getPositions() {
        List<LatLng> result = new ArrayList<>();

        for (Position p : positions) {
            result.add(new LatLng(p.getLatitude(), p.getLongitude()));
        }

        return result;
    }

    /**
     * Reads the device's current color, while the track keeps the color value passed when it was
     * built.
     */
    public int getColor() {
        return device.getColor();
    }

    @Override
    public Object draw(GoogleMap map) {
        return track.draw(map);
    }

    @Override
    public LatLngBounds getBounds() {
        return track.getBounds();
    }

    @Override
    public void onZoomChanged(float zoom) {
        track.onZoomChanged(zoom);
    }

    public Device getDevice() {
        return device;
    }

    public void setSelected(boolean selected) {
        track.setSelected(selected);
    }

    public MapMarker getMarker()
    {
        return track.getMarker();
    }
}
