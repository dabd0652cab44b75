/*
 * Builds a pet map marker from a device's icon id, name and id, and keeps each marker it builds in
 * a list that callers read back through getMarkers.
 */
package pl.talrotro.petio.map;

import java.util.ArrayList;
import java.util.List;

import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.utils.map.IMarkerFactory;
import pl.talrotro.trackman.utils.map.MapMarker;

public class MarkerFactory implements IMarkerFactory {

    private List<PetMapMarker> markers = new ArrayList<>();

    @Override
    public MapMarker create(Device device) {
        PetMapMarker marker = new PetMapMarker(device.getResourcesIconId(), device.getName(), device.getId());
        // Every call appends, so creating for the same device twice leaves two markers in the
        // list.
        markers.add(marker);
        return marker;
    }

    public List<PetMapMarker> getMarkers() {
        // Hands out the live list, not a copy.
        return markers;
    }
}
