/*
 * Lists the alerts of one device next to a map. The device and a column count come from the
 * arguments; onCreate clears the device's alert flag and requests a device update. Loaders start
 * only once the map is ready: alerts always, geofences only with the geofence-read permission.
 * Clicking an alert, or selecting the first alert automatically, sets selectedPosition, and
 * refreshMap draws the geofences and that position and centres the map on it. Swiping a row
 * deletes that alert and a toolbar button clears all alerts; both calls go through the sync
 * manager.
 */
package pl.talrotro.trackman.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.adapters.EventListAdapter;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.databinding.FragmentAlertsBinding;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Position;
import pl.talrotro.trackman.loaders.AlertsLoader;
import pl.talrotro.trackman.loaders.DeviceVisibleGeofencesLoader;
import pl.talrotro.trackman.sync.dtos.UserPermission;
import pl.talrotro.trackman.utils.map.IMapObject;
import pl.talrotro.trackman.utils.map.MapPosition;
import pl.talrotro.trackman.viewmodels.AlertVM;
import pl.talrotro.trackman.viewmodels.GeofencesListVM;
import pl.talrotro.trackman.viewmodels.IEventVM;

public class AlertsFragment extends MapFragment implements LoaderManager.LoaderCallbacks {
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final int
            ALERTS_LOADER_ID = 1,
            GEOFENCES_LOADER_ID = 2;
    /**
     * Key for the serialized Device; onCreate reads it and assumes it is present whenever
     * arguments exist.
     */
    public static final String ARG_DEVICE = "pl.talrotro.autogts.args.DEVICE";

    private int mColumnCount = 1;
    private Device device;
    private MapPosition selectedPosition;
    /**
     * Id of the chosen alert, kept across reloads so the same row is selected again after new
     * alert data arrives.
     */
    private Long selectedAlertId;
    private GeofencesListVM geofences;
    private EventListAdapter adapter;
    private FragmentAlertsBinding binding;
    private TextView emptyListWarn;

    public AlertsFragment() {
    }

    public static AlertsFragment newInstance(int columnCount, Device d) {
        final AlertsFragment fragment = new AlertsFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putSerializable(ARG_DEVICE, d);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            device = (Device)getArguments().getSerializable(ARG_DEVICE);

            // Clears the alerts flag on the device read from the arguments before that object is
            // passed to startDeviceUpdate.
            device.setHasAlerts(false);
            Configuration.getSyncManager(getActivity()).startDeviceUpdate(device, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentAlertsBinding.inflate(inflater, container, false);
        initList(binding.getRoot());
        initMap();
        return binding.getRoot();
    }

    private void initList(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.list);
        Context context = root.getContext();
        // A count of 1 or less, including 0 or negative, gives a single-column list; for example 3
        // gives a three-column grid.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        adapter= new EventListAdapter();
        adapter.setOnItemClickListener(new EventListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int index, IEventVM eventVM) {
                // The cast holds because onAlertsLoadFinished fills the adapter only with AlertVM
                // items.
                onAlertClicked(index, (AlertVM)eventVM);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the alert text, if any, in a dialog, then selects the row and picks the position to
     * show on the map.
     */
    private void onAlertClicked(int pos, AlertVM event) {
        String alertText = event.getAlertText();
        if (alertText != null) {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(alertText)
                    .setTitle(R.string.alert_maintenance_required_title)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            dialog.show();
        }
        Position p = event.getPosition();
        adapter.select(pos);
        selectedAlertId = event.getId();
        // Without a position of its own the alert is shown at the device's last known position.
        if (p == null) {
            selectedPosition = new MapPosition(getActivity(), device.getLastPosition());
            refreshMap();
        } else if (Position.isEmpty(p)) {
            Configuration.getSyncManager(getActivity()).startPositionSync(p.getId());
        } else {
            selectedPosition = new MapPosition(getActivity(), p);
            refreshMap();
        }
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        emptyListWarn = rootView.findViewById(R.id.alert_list_empty_view);

        // Both helpers use the device, so they rely on onCreate having read it from the arguments.
        prepareToolbar(rootView.findViewById(R.id.toolbar));
        prepareDelete((RecyclerView)rootView.findViewById(R.id.list));
    }

    private void prepareToolbar(Toolbar toolbar) {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        toolbar.setTitle(device.getName());
        toolbar.findViewById(R.id.clear_alerts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.alert_alerts_remove_all_title)
                        .setMessage(R.string.alert_alerts_remove_all_message)
                        .setPositiveButton(R.string.alert_button_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Configuration.getSyncManager(getActivity()).clearAlerts(device.getId());
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .create()
                        .show();
            }
        });
    }

    private void prepareDelete(RecyclerView recyclerView) {
        // Swipe in either direction deletes; drag flags are 0, so rows cannot be moved.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter is not changed here; only the delete request is sent.
                AlertVM alert = (AlertVM)((EventListAdapter.Holder)viewHolder).getEvent();
                if (alert != null)
                    Configuration.getSyncManager(getActivity()).deleteAlert(alert.getId());
            }
        };
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        map.getUiSettings().setRotateGesturesEnabled(false);
        // Started here, not in onCreate, so the load results are drawn on a map that already
        // exists.
        getLoaderManager().initLoader(ALERTS_LOADER_ID, null, this);
        // Without GEOFENCE_READ the geofence loader never starts and geofences stays null, so the
        // map shows only the selected position.
        if (Configuration.hasPermission(UserPermission.GEOFENCE_READ))
            getLoaderManager().initLoader(GEOFENCES_LOADER_ID, null, this);
    }


    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        switch (id) {
            case ALERTS_LOADER_ID:
                return new AlertsLoader(getActivity(), device.getId());
            case GEOFENCES_LOADER_ID:
                return new DeviceVisibleGeofencesLoader(getActivity(), device.getId());
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case ALERTS_LOADER_ID:
                onAlertsLoadFinished((List<AlertVM>) data);
                break;
            case GEOFENCES_LOADER_ID:
                onGeofencesLoadFinished((GeofencesListVM)data);
                break;
        }
    }

    private void onAlertsLoadFinished(List<AlertVM> data) {
        // A null result is treated as lack of access: a dialog is shown and the list is left
        // unchanged.
        if (data == null) {
            Configuration.showNoAccessDialog(getActivity(), R.string.alert_access_denied_message_device);
            return;
        }
        ArrayList<IEventVM> list = new ArrayList<IEventVM>();
        for (AlertVM e : data)
            list.add(e);
        adapter.refresh(list);
        // With no alerts the warning is shown and the selection logic is skipped, so
        // selectedAlertId keeps its old value.
        if (data.isEmpty()) {
            emptyListWarn.setVisibility(View.VISIBLE);
            return;
        } else
            emptyListWarn.setVisibility(View.GONE);
        // Linear search by id. Example: selected id 42 and ids [40, 42] give i = 1 and row 1 is
        // selected again; with ids [40, 41] i reaches 2, the size, so the selection is dropped.
        if (selectedAlertId != null) {
            int i=0;
            while (i<data.size() && data.get(i).getId() != selectedAlertId)
                i++;
            if (i == data.size())
                selectedAlertId=null;
            else {
                adapter.select(i);
                // The map is redrawn only when this alert's position is not empty; otherwise the
                // previous position stays on the map.
                if (!Position.isEmpty(data.get(i).getPosition())) {
                    selectedPosition = new MapPosition(getActivity(), data.get(i).getPosition());
                    refreshMap();
                }
            }
        }
        // When nothing is selected, or the old alert is gone, the first alert is selected; data
        // cannot be empty here because of the return above. This also shows the first alert's text
        // dialog if it has one.
        if (selectedAlertId==null) {
            onAlertClicked(0, data.get(0));
        }
    }

    private void onGeofencesLoadFinished(GeofencesListVM list) {
        geofences = list;
        refreshMap();;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case ALERTS_LOADER_ID:
                adapter.clear();
                break;
            case GEOFENCES_LOADER_ID:
                geofences = null;
                break;
        }
    }

    /**
     * Clears and redraws the map. The selected position wins for centring; geofences are always
     * drawn but are added to the map objects only when no position is selected. With no map yet,
     * an empty list is still passed to setMapObjects.
     */
    private void refreshMap() {
        List<IMapObject> objects = new ArrayList<IMapObject>();
        if (map != null) {
            map.clear();
            if (geofences != null)
                geofences.draw(map);
            if (selectedPosition != null) {
                selectedPosition.draw(map);
                objects.add(selectedPosition);
                centerMap(selectedPosition.getBounds());
            } else if (geofences != null) {
                centerMap(geofences.getBounds());
                objects.add(geofences);
            }
        }
        setMapObjects(objects);
    }
}
