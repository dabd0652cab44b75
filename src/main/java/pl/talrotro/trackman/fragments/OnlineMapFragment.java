/*
 * Shows the latest positions of all devices and the visible geofences on a live map, and can
 * center on one device chosen in a search dialog. Loaders deliver the view models, and every
 * finished load redraws the map and recenters it. While the fragment is resumed, a Refresher
 * triggers a device sync at the interval set in prefs. A GoogleApiClient with the location API is
 * connected between onStart and onStop, and with no device chosen the map view is widened to
 * include the user's own location.
 */
package pl.talrotro.trackman.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.dialogs.OnlineMapSettingsDialog;
import pl.talrotro.trackman.loaders.LatestPositionsLoader;
import pl.talrotro.trackman.loaders.VisibleGeofencesLoader;
import pl.talrotro.trackman.sync.ISyncManager;
import pl.talrotro.trackman.sync.dtos.UserPermission;
import pl.talrotro.trackman.utils.Refresher;
import pl.talrotro.trackman.utils.map.IMapObject;
import pl.talrotro.trackman.viewmodels.GeofencesListVM;
import pl.talrotro.trackman.viewmodels.LatestPositionsVM;

public class OnlineMapFragment extends MapFragment implements LoaderManager.LoaderCallbacks, OnlineMapSettingsDialog.OnDeviceSelectedListener {
	protected static final int LATEST_POSITIONS_LOADER_ID = 1;
	private static final int GEOFENCES_LOADER_ID = 2;
	protected GoogleApiClient googleApiClient;
	/**
	 * Null means no device is chosen; this also decides in centerMap whether the user's own
	 * location is included.
	 */
	protected Long centeredDeviceId;
	private LatestPositionsVM latestPositions;
	private GeofencesListVM geofences;
	private Refresher refresher;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		googleApiClient = new GoogleApiClient.Builder(getActivity())
				.addApi(LocationServices.API)
				.build();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Permission is requested when missing, but the client connects either way; the request
		// code 1 is not checked in this class.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
		googleApiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		googleApiClient.disconnect();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_online_map, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.map_search_device).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnlineMapSettingsDialog dialog = OnlineMapSettingsDialog.newInstance();
				dialog.setTargetFragment(OnlineMapFragment.this, 0);

				// Added over the content view with a back stack entry, so the back button closes
				// the dialog and returns here.
				getFragmentManager().beginTransaction()
						.add(android.R.id.content, dialog)
						.addToBackStack(null)
						.commit();
			}
		});

		initMap();
	}

	@Override
	public void onMapReady(GoogleMap map) {
		super.onMapReady(map);
		map.getUiSettings().setRotateGesturesEnabled(false);
		// Handles results that arrived before the map was ready, since onLoadFinished skips
		// drawing while map is null.
		if(latestPositions != null) {
			centerMap();
			refreshMap();
		}
		if(Configuration.hasPermission(UserPermission.GEOFENCE_READ))
			getLoaderManager().initLoader(GEOFENCES_LOADER_ID, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getLoaderManager().initLoader(LATEST_POSITIONS_LOADER_ID, null, this);

		final ISyncManager sm = Configuration.getSyncManager(getActivity());
		Prefs prefs = Configuration.getPrefs(getActivity());
		// Created again on each resume with the current refresh interval, and stopped in onPause.
		refresher = new Refresher(new Runnable() {
			@Override
			public void run() {
				sm.startDevicesSync(true);
			}
		}, prefs.getMapRefreshInterval());
		refresher.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The positions loader is destroyed on pause and created again by initLoader in onResume.
		getLoaderManager().destroyLoader(LATEST_POSITIONS_LOADER_ID);
		refresher.stop();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		switch (id) {
			case LATEST_POSITIONS_LOADER_ID:
				return new LatestPositionsLoader(getActivity());
			case GEOFENCES_LOADER_ID:
				return new VisibleGeofencesLoader(getActivity());
			default:
				return null;
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		switch (loader.getId()) {
			case LATEST_POSITIONS_LOADER_ID:
				latestPositions = (LatestPositionsVM)data;
				// Reapplies the current choice to each new result, so the chosen device stays
				// selected after every refresh.
				latestPositions.setSelectedDeviceId(centeredDeviceId);
				break;
			case GEOFENCES_LOADER_ID:
				geofences = (GeofencesListVM) data;
				break;
		}

		// Every load result, including periodic refreshes, redraws the map and recenters it.
		if(map != null) {
			refreshMap();
			centerMap();
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// The view model references are kept, so a later refresh can draw them again.
		if(map != null)
			map.clear();
	}

	@Override
	public void onDeviceSelected(Long deviceId) {
		setCenteredDeviceId(deviceId);
	}

	/**
	 * Overrides the MapFragment method, so a device chosen from outside this class follows the
	 * same path as one chosen in the dialog.
	 */
	@Override
	public void setCenteredDeviceId(Long centeredDeviceId) {
		this.centeredDeviceId = centeredDeviceId;
		if(latestPositions != null)
			latestPositions.setSelectedDeviceId(this.centeredDeviceId);
		// Before onMapReady the choice is only stored; onMapReady draws and centres with it.
		if(map != null) {
			refreshMap();
			centerMap();
		}
	}

	/**
	 * Callers must check that map is not null first. The method clears the map, draws positions
	 * and then geofences, and passes the drawn objects to setMapObjects.
	 */
	private void refreshMap() {
		map.clear();
		List<IMapObject> objects = new ArrayList<>();
		if(latestPositions != null) {
			latestPositions.draw(map);
			objects.add(latestPositions);
		}
		if(geofences != null) {
			geofences.draw(map);
			objects.add(geofences);
		}
		setMapObjects(objects);
	}

	protected void centerMap() {
		LatLngBounds bounds = null;

		if(latestPositions != null) {
			bounds = latestPositions.getBounds();
		}

		// The user's own location is added only when no device is chosen, positions gave bounds,
		// and a location is known. Without positions, bounds stays null and is passed on as null.
		if(bounds != null && centeredDeviceId == null) {
			LatLng currentLoc = getMyLatLng();
			if(currentLoc != null)
				bounds = bounds.including(currentLoc);
		}

		super.centerMap(bounds);
	}
}
