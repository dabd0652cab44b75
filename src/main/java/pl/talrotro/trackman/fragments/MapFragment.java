/*
 * Base for map screens that hosts a map in a child fragment alongside a location client. onCreate
 * builds the client, and onStart and onStop connect and disconnect it. onViewCreated reads the
 * saved map type and wires the type-cycling button. A subclass calls initMap to add the map
 * fragment; its onMapReady then stores the map, applies the type, enables the button and installs
 * a camera-idle listener that passes the zoom to the objects given to setMapObjects. centerMap and
 * the button click both use map, so they depend on onMapReady having run.
 */
package pl.talrotro.trackman.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collection;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.utils.map.IMapObject;

public abstract class MapFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks
{
	/**
	 * Fallback area centerMap uses when it gets null bounds.
	 */
	private static final LatLngBounds DEFAULT_MAP_BOUNDS = new LatLngBounds(
			new LatLng(49.0, 14.12),
			new LatLng(54.83, 24.15)
	);
	/**
	 * Padding in pixels kept around the bounds when the camera fits them.
	 */
	private static final int MAP_BOUNDS_PADDING = 150;
	/**
	 * The button cycles through these types in this order; mapType indexes this array, so the
	 * saved default must be 0 to 2.
	 */
	static final int[] MAP_TYPES = new int[]{
			GoogleMap.MAP_TYPE_NORMAL,
			GoogleMap.MAP_TYPE_HYBRID,
			GoogleMap.MAP_TYPE_SATELLITE};

	protected GoogleMap map;
	protected GoogleApiClient googleApiClient;
	private View mapHolder;
	ImageButton btnChangeMapType;
	int mapType;
	/**
	 * setMapObjects copies into this list, so later changes to the caller's collection do not
	 * reach the zoom listener.
	 */
	private Collection<IMapObject> mapObjects = new ArrayList<>();
	/**
	 * Hands the zoom to the map objects; a subclass setting its own camera-idle listener calls it.
	 */
	protected GoogleMap.OnCameraIdleListener zoomListener;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		googleApiClient = new GoogleApiClient.Builder(getActivity())
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.build();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Requests fine location whenever it is not granted. The client connects regardless, and
		// getMyLatLng checks the permission again before each use.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

		googleApiClient.connect();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		googleApiClient.disconnect();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		mapHolder = view.findViewById(R.id.map);
		mapType = Configuration.getPrefs(getActivity()).getDefaultMapType();

		btnChangeMapType = (ImageButton) view.findViewById(R.id.change_map_type);

		if (btnChangeMapType != null)
		{
			btnChangeMapType.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Steps the index round the three types; for example, from 2, (2 + 1) % 3 = 0
					// returns to normal.
					mapType = (mapType + 1) % MAP_TYPES.length;
					map.setMapType(MAP_TYPES[mapType]);
				}
			});
			// Stays disabled until onMapReady sets map, which the click handler dereferences.
			btnChangeMapType.setEnabled(false);
		}
	}

	/**
	 * The subclass must call this after its view exists, because the map fragment goes into
	 * R.id.map. onMapReady follows asynchronously.
	 */
	protected void initMap()
	{
		FragmentManager fragmentManager = getChildFragmentManager();
		SupportMapFragment mapFragment = SupportMapFragment.newInstance();
		fragmentManager.beginTransaction().add(R.id.map, mapFragment).commit();
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map)
	{
		this.map = map;

		// Enables the my-location layer only if fine location is granted at this moment; a later
		// grant does not enable it here.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			this.map.setMyLocationEnabled(true);
		}

		this.map.setMapType(MAP_TYPES[mapType]);

		if (btnChangeMapType != null)
			btnChangeMapType.setEnabled(true);

		this.map.setOnCameraIdleListener(zoomListener = new GoogleMap.OnCameraIdleListener()
		{
			@Override
			public void onCameraIdle()
			{
				// On each camera stop, every current map object receives the camera's zoom level.
				for (IMapObject mapObject : mapObjects)
					mapObject.onZoomChanged(MapFragment.this.map.getCameraPosition().zoom);
			}
		});
	}

	@Override
	public void onConnected(@Nullable Bundle bundle)
	{
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
	}

	@Nullable
	public LatLng getMyLatLng()
	{
		// Either fine or coarse permission is enough. The method returns null without permission,
		// or when the client has no last fix yet.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{

			Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
			if(lastLocation != null)
				return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
		}
		return null;
	}

	public void centerMap(LatLngBounds bounds)
	{
		centerMap(bounds, MAP_BOUNDS_PADDING);
	}

	protected void centerMap(LatLngBounds bounds, int padding)
	{
		// Null bounds fall back to DEFAULT_MAP_BOUNDS.
		if(bounds == null) {
			bounds = DEFAULT_MAP_BOUNDS;
		}
		// Skips a holder not yet laid out (zero width or height), since newLatLngBounds needs the
		// map's size; the call then has no effect and is not retried.
		if(mapHolder.getWidth() == 0 || mapHolder.getHeight() == 0)
			return;
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
	}

	public GoogleMap getMap()
	{
		return map;
	}

	protected void setMapObjects(Collection<IMapObject> mapObjects)
	{
		this.mapObjects.clear();
		this.mapObjects.addAll(mapObjects);
	}

	/**
	 * Does nothing in this class.
	 */
	public void setCenteredDeviceId(Long centeredDeviceId)
	{

	}
}
