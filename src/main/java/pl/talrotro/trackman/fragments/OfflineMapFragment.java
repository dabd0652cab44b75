/*
 * Shows one device's archived positions for a chosen time window on a map, with that device's
 * visible geofences drawn when the user has geofence read permission. A loader reads positions for
 * the window in from and to, and onLoadFinished keeps the result and redraws the map through
 * refreshMap. While following is on, a Refresher keeps asking the sync manager for new positions,
 * and the window is reset to the current day whenever a load finishes on a later day. Choosing a
 * period in the settings dialog turns following off and reloads. Any change to from, to or
 * following must be followed by restartLoader, because the positions loader only reads them when
 * it is created.
 */
package pl.talrotro.trackman.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.dialogs.OfflineMapSettingsDialog;
import pl.talrotro.trackman.loaders.ArchivePositionsLoader;
import pl.talrotro.trackman.loaders.DeviceVisibleGeofencesLoader;
import pl.talrotro.trackman.sync.ISyncManager;
import pl.talrotro.trackman.sync.dtos.UserPermission;
import pl.talrotro.trackman.utils.LoadingPositionsLock;
import pl.talrotro.trackman.utils.Refresher;
import pl.talrotro.trackman.utils.map.IMapObject;
import pl.talrotro.trackman.utils.map.IMarkerFactory;
import pl.talrotro.trackman.utils.map.MapMarker;
import pl.talrotro.trackman.viewmodels.ArchivePositionsVM;
import pl.talrotro.trackman.viewmodels.GeofencesListVM;

/**
 * Extends MapFragment, which owns the map field and provides initMap, centerMap, setMapObjects and
 * zoomListener.
 */
public class OfflineMapFragment extends MapFragment implements LoaderManager.LoaderCallbacks, OfflineMapSettingsDialog.OnPeriodSelectedListener {
	/**
	 * Loader ids used to tell the two loads apart in onCreateLoader, onLoadFinished and
	 * onLoaderReset.
	 */
	protected static final int POSITIONS_LOADER = 1;
	private static final int GEOFENCES_LOADER = 2;
	protected static final String ARG_DEVICE = "pl.talrotro.autogts.args.DEVICE";

	protected ArchivePositionsVM positions;
	private GeofencesListVM geofences;
	private Device device;
	/**
	 * Time window for the archive query, set by initPeriod or by onPeriodSelected.
	 */
	private Date from, to;
	/**
	 * When true the window tracks today, the Refresher runs and the loaded positions are marked
	 * selected.
	 */
	private boolean following;
	/**
	 * Hours of history shown before the current hour in following mode, read from prefs in
	 * onCreate.
	 */
	private int defHistoryTime;
	private Refresher refresher;
	private ImageButton follow;
	private Drawable followingEnabled, followingDisabled;
	private LoadingPositionsLock lock;

	public static OfflineMapFragment newInstance(Device device) {
		OfflineMapFragment fragment = new OfflineMapFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_DEVICE, device);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// newInstance must have been used, since this reads the device from the arguments without
		// a null check.
		device = (Device)getArguments().getSerializable(ARG_DEVICE);
		defHistoryTime = Configuration.getPrefs(getActivity()).getDefaultHistoryTime();

		//Keep the UI locked until the camera becomes idle
		lock = new LoadingPositionsLock(getActivity());
		lock.lockUi();
		lock.forbidUnlock();

		// Must run after defHistoryTime is read, since the window start depends on it.
		initPeriod();
		following = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lock.allowUnlock();
		lock.unlockUi();
	}

	/**
	 * The window starts defHistoryTime hours before the current full hour but never before today's
	 * midnight, and it ends at the next midnight. Example with defHistoryTime 3: at 14:25 from is
	 * 11:00 today, at 02:10 from is 00:00 today, and in both cases to is 00:00 tomorrow.
	 */
	protected void initPeriod() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if(cal.get(Calendar.HOUR_OF_DAY) < defHistoryTime) {
			cal.set(Calendar.HOUR_OF_DAY, 0);
		} else {
			cal.add(Calendar.HOUR_OF_DAY, -defHistoryTime);
		}
		from = cal.getTime();
		// Because HOUR_OF_DAY is reset to 0 on the same calendar, adding one day gives the
		// midnight that ends the day of from.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		to = cal.getTime();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_offline_map, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getFragmentManager().popBackStack();
			}
		});
		toolbar.setTitle(device.getName());

		// Taken through overridable methods so a subclass can supply other icons for the follow
		// button.
		followingEnabled = getFollowingEnabledDrawable();
		followingDisabled = getFollowingDisabledDrawable();
		follow = (ImageButton)view.findViewById(R.id.menu_item_follow);
		bindFollowDrawable();
		follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				following = !following;
				bindFollowDrawable();
				if(following) {
					initPeriod();
					// The refresher is created in onResume, so it already exists by the time the
					// button can be clicked.
					refresher.start();
				} else {
					refresher.stop();
				}
				// Restarted so that a new loader picks up the changed following flag and, when
				// following was turned on, the reset window.
				getLoaderManager().restartLoader(POSITIONS_LOADER, null, OfflineMapFragment.this);
			}
		});

		view.findViewById(R.id.map_time_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OfflineMapSettingsDialog dialog = OfflineMapSettingsDialog.newInstance(device, from, to);
				dialog.setTargetFragment(OfflineMapFragment.this, 0);
				dialog.showFullscreen(getActivity().getSupportFragmentManager());
			}
		});

		initMap();
	}

	protected Drawable getFollowingEnabledDrawable() {
		return ContextCompat.getDrawable(getActivity(), R.drawable.map_tracking_start);
	}

	protected Drawable getFollowingDisabledDrawable() {
		return ContextCompat.getDrawable(getActivity(), R.drawable.map_tracking_stop);
	}

	private void bindFollowDrawable() {
		if(following)
			follow.setImageDrawable(followingEnabled);
		else
			follow.setImageDrawable(followingDisabled);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		super.onMapReady(map);
		map.getUiSettings().setRotateGesturesEnabled(false);
		// The geofence loader is started only here, so geofences load only once the map exists and
		// the permission is held.
		if(Configuration.hasPermission(UserPermission.GEOFENCE_READ)) {
			getLoaderManager().initLoader(GEOFENCES_LOADER, null, this);
		}
		map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
				Log.d("Map", "Camera is idle");
				// Pairs with the forbidUnlock in onCreate: the UI lock can be released only after
				// the camera has settled for the first time.
				lock.allowUnlock();
				zoomListener.onCameraIdle();
			}
		});
		// Centers on any positions already loaded, or on null bounds if none have arrived yet.
		refreshMap(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The positions loader is destroyed in onPause, so each resume creates it again with the
		// current from, to and following.
		getLoaderManager().initLoader(POSITIONS_LOADER, null, this);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		final ISyncManager sm = Configuration.getSyncManager(getActivity());
		Prefs prefs = Configuration.getPrefs(getActivity());
		// A new Refresher is built on every resume, so a changed refresh interval preference takes
		// effect the next time the fragment resumes.
		refresher = new Refresher(new Runnable() {
			@Override
			public void run() {
				sm.startPositionsSync(device.getId());
			}
		}, prefs.getMapRefreshInterval());
		refresher.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		getLoaderManager().destroyLoader(POSITIONS_LOADER);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		refresher.stop();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		switch (id) {
			case POSITIONS_LOADER:
				// from, to and following are copied into the loader here, and later changes need
				// restartLoader to take effect.
				return new ArchivePositionsLoader(getActivity(), device.getId(), from, to, following, new IMarkerFactory() {
					@Override
					public MapMarker create(Device device) {
						return new MapMarker(device);
					}
				});
			case GEOFENCES_LOADER:
				return new DeviceVisibleGeofencesLoader(getActivity(), device.getId());
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Only a positions result recenters the map; a geofence result just redraws.
		boolean center = false;
		switch (loader.getId()) {
			case POSITIONS_LOADER:
				positions = (ArchivePositionsVM)data;
				// A missing device means the server refused access; the dialog is shown, but the
				// result is still kept and drawn.
				if(positions.getDevice() == null) {
					Configuration.showNoAccessDialog(getActivity(), R.string.alert_access_denied_message_device);
				}
				positions.setSelected(following);
				center = true;
				break;
			case GEOFENCES_LOADER:
				geofences = (GeofencesListVM)data;
				geofences.draw(map);
		}

		//if days are different, move to next day and refresh.
		Calendar currentTimeCal = Calendar.getInstance();
		int currentDay = currentTimeCal.get(Calendar.DAY_OF_YEAR);
		currentTimeCal.setTime(from);
		int fromDay = currentTimeCal.get(Calendar.DAY_OF_YEAR);
		// Example: if the window was built on the 10th and a load finishes on the 11th while
		// following, the window moves to the 11th and positions are loaded again. The stale result
		// is still drawn below, until the new load arrives.
		if(following && currentDay != fromDay) {
			initPeriod();
			getLoaderManager().restartLoader(POSITIONS_LOADER, null, this);
		}

		refreshMap(center);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Only the positions reference is dropped here; geofences stay in place and are drawn
		// again on the next refresh.
		if(map != null)
			map.clear();
		switch (loader.getId()) {
			case POSITIONS_LOADER:
				positions = null;
		}
	}

	@Override
	public void onPeriodSelected(Date from, Date to) {
		this.from = from;
		this.to = to;
		// A custom period is fixed, so following is turned off and the next load is not marked as
		// selected.
		following = false;
		bindFollowDrawable();
		getLoaderManager().restartLoader(POSITIONS_LOADER, null, OfflineMapFragment.this);
	}

	/**
	 * Clears the map and redraws from the stored view models, positions first and then geofences.
	 * It then passes the drawn objects to setMapObjects. With shouldCenter true and no positions,
	 * centerMap gets null bounds.
	 */
	private void refreshMap(boolean shouldCenter) {
		if(map == null)
			return;
		map.clear();
		List<IMapObject> objects = new ArrayList<>();
		if(positions != null) {
			if(shouldCenter)
				centerMap(positions.getBounds());
			positions.draw(map);
			objects.add(positions);
		} else if(shouldCenter)
			centerMap(null);
		if(geofences != null) {
			geofences.draw(map);
			objects.add(geofences);
		}
		setMapObjects(objects);
	}

	/**
	 * Accessors that give subclasses read access to the private device and period state.
	 */
	protected long getDeviceId() {
		return device.getId();
	}

	protected Date getFrom() {
		return from;
	}

	protected Date getTo() {
		return to;
	}

	protected boolean isFollowing() {
		return following;
	}
}
