/*
 * Routes map taps to the map fragment: tapping a pet marker opens its info window and makes that
 * device the one the fragment centers on, and tapping empty map clears that choice.
 */
package pl.talrotro.petio.utils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import pl.talrotro.petio.map.PetMapMarker;
import pl.talrotro.trackman.fragments.MapFragment;

public class PetMapClickListener implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {

    private MapFragment fragment;

    public PetMapClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves untagged markers, and every marker while the user's own position
        // is unknown, to the map's default click handling.
        if (marker.getTag() == null) return false;
        if (fragment.getMyLatLng() == null) return false;

        marker.showInfoWindow();

        PetMapMarker mapMarker = (PetMapMarker)marker.getTag();
        fragment.setCenteredDeviceId(mapMarker.getDeviceId());
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        this.fragment.setCenteredDeviceId(null);
    }
}
