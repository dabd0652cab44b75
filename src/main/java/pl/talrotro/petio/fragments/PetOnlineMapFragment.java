package pl.talrotro.petio.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import pl.talrotro.petio.adapters.MapInfoWindowAdapter;
import pl.talrotro.petio.map.MarkerFactory;
import pl.talrotro.petio.map.PetMapMarker;
import pl.talrotro.petio.utils.AutoHidePolylineHandler;
import pl.talrotro.petio.utils.LocationChangeObserver;
import pl.talrotro.petio.utils.PetMapClickListener;
import pl.talrotro.trackman.fragments.OnlineMapFragment;
import pl.talrotro.trackman.loaders.LatestPositionsLoader;
import pl.talrotro.trackman.utils.map.MapMarker;
import pl.talrotro.trackman.viewmodels.LatestPositionsVM;

/**
 * The live map with pet markers: their snippets give the speed and the distance to the user, which
 * is refreshed as the user moves; a tapped pet is followed and joined to the user by a short-lived
 * line.
 */
public class PetOnlineMapFragment extends OnlineMapFragment {

    /**
     * Every LatestPositionsLoader made here gets this same factory. onLoadFinished reads the
     * markers it holds and then empties it.
     */
    private final MarkerFactory markerFactory = new MarkerFactory();
    private LocationChangeObserver locationObserver;
    private AutoHidePolylineHandler polyline;
    /**
     * Null until the first latest-positions load has finished; setCenteredDeviceId checks for
     * that.
     */
    private LatestPositionsVM positions;

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        map.setInfoWindowAdapter(new MapInfoWindowAdapter(getActivity()));
        PetMapClickListener clickListener = new PetMapClickListener(this);
        map.setOnMarkerClickListener(clickListener);
        map.setOnMapClickListener(clickListener);
        // Made only once the map is ready, so setCenteredDeviceId skips the line while this is
        // still null.
        polyline = new AutoHidePolylineHandler(map);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the location updates registered in onCreateLoader.
        locationObserver.unregister();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Other loader ids go to the base class unchanged.
        if (id != LATEST_POSITIONS_LOADER_ID)
            return super.onCreateLoader(id, args);
        Loader loader = new LatestPositionsLoader(getActivity(), markerFactory);
        // The observer holds the loader, so the user's moves reach it and the snippet distances
        // follow the user.
        locationObserver = new LocationChangeObserver(loader, googleApiClient);
        locationObserver.register();
        return loader;
    }

    /**
     * The markers of a load are in the factory until their snippets are prepared; the next load
     * makes new ones.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (loader.getId() == LATEST_POSITIONS_LOADER_ID) {
            // Kept so that setCenteredDeviceId can find the selected marker.
            positions = (LatestPositionsVM) data;
            LatLng myPosition = getMyLatLng();
            for (PetMapMarker marker : markerFactory.getMarkers())
                marker.prepareSnippet(getActivity(), myPosition);
            // Emptied here, so the next load's snippets are prepared only for that load's markers.
            markerFactory.getMarkers().clear();
        }
        // Called only after the snippets are prepared.
        super.onLoadFinished(loader, data);
    }

    @Override
    public void setCenteredDeviceId(Long centeredDeviceId) {
        super.setCenteredDeviceId(centeredDeviceId);
        LatLng myPosition = getMyLatLng();
        MapMarker selected = positions == null ? null : positions.getSelectedMarker();
        // No line while the map is not ready or the user's position is unknown. With nothing
        // selected, a null marker is passed on.
        if (myPosition != null && polyline != null)
            polyline.show(myPosition, selected == null ? null : selected.getMarker());
    }
}
