/*
 * Shows GPS devices and Bluetooth tags in one sectioned RecyclerView, fed by two loaders started
 * in onStart. Each delivery refreshes its section of the adapter; the GPS delivery also recomputes
 * the notice cells from Prefs and may open an expiry alert. Clicks push detail, radar or alert
 * fragments onto the back stack. A swipe hands a deletion to BleService or the sync manager, and
 * the row goes once the loader delivers the list without it. While the fragment is resumed, a
 * Refresher built with an interval from Prefs runs a device sync, and the add button opens
 * AddDeviceDialog.
 */
package pl.talrotro.trackman.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.adapters.AdvancedDeviceListAdapter;
import pl.talrotro.trackman.adapters.BleDeviceListAdapter;
import pl.talrotro.trackman.adapters.IAdvancedDeviceListAdapter;
import pl.talrotro.trackman.adapters.SectionedDeviceListAdapter;
import pl.talrotro.trackman.ble.BleDeviceVM;
import pl.talrotro.trackman.ble.BleService;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.dialogs.AddBleDeviceDialog;
import pl.talrotro.trackman.dialogs.AddDeviceDialog;
import pl.talrotro.trackman.dialogs.AddGpsDeviceDialog;
import pl.talrotro.trackman.loaders.BleListLoader;
import pl.talrotro.trackman.loaders.DeviceListLoader;
import pl.talrotro.trackman.sync.ISyncManager;
import pl.talrotro.trackman.sync.dtos.UserPermission;
import pl.talrotro.trackman.utils.Refresher;
import pl.talrotro.trackman.viewmodels.DeviceVM;

/**
 * The device list: GPS devices and, with the permission, Bluetooth tags. A device opens the
 * details pager, its alert icon its alerts, a tag its radar; a swipe deletes the device or tag.
 * Above them: the rate cell, and the demo notice or the deletion warning of an account that never
 * had a device.
 */
public class DeviceListFragment extends Fragment implements AddDeviceDialog.Listener {
    /**
     * Loader ids; initLoader keeps one loader per id across onStart calls.
     */
    private static final int GPS_LOADER_ID = 1;
    private static final int BLE_LOADER_ID = 2;
    /**
     * Days an account with no device is kept after its registration.
     */
    private static final int EMPTY_ACCOUNT_DAYS = 30;
    /**
     * The rate cell first shows this long after the list was first seen, and again this long
     * after a feedback mail; a rating hides it for good.
     */
    private static final long RATE_DELAY_MS = TimeUnit.DAYS.toMillis(7);

    /**
     * Created in onCreateView, then refreshed by both loader callbacks and the rate and contact
     * handlers.
     */
    private SectionedDeviceListAdapter adapter;
    /**
     * Addresses of the tags from the last BLE load, handed to the add-tag dialog; it stays empty
     * when the BLE loader is not started.
     */
    private final ArrayList<String> bleAddresses = new ArrayList<>();
    /**
     * Ids of devices whose expiry alert this instance has already shown; nothing clears it, so a
     * device is listed at most once while the instance lives.
     */
    private final Set<Long> expirationsShown = new HashSet<>();
    /**
     * Made anew in each onResume and stopped in onPause.
     */
    private Refresher refresher;

    private final LoaderManager.LoaderCallbacks<List<DeviceVM>> gpsCallbacks = new LoaderManager.LoaderCallbacks<List<DeviceVM>>() {
        @Override
        public Loader<List<DeviceVM>> onCreateLoader(int id, Bundle args) {
            return new DeviceListLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<DeviceVM>> loader, List<DeviceVM> data) {
            // The list is refreshed first, then the notice cells, then the alert, which may open a
            // dialog.
            adapter.refreshGps(data, Configuration.getPrefs(getActivity()).getFavouriteDeviceId());
            refreshNotices();
            showExpirationAlert(data);
        }

        @Override
        public void onLoaderReset(Loader<List<DeviceVM>> loader) {
            // An empty list and no favourite clear the GPS section when the loader is reset.
            adapter.refreshGps(new ArrayList<DeviceVM>(), null);
        }
    };

    private final LoaderManager.LoaderCallbacks<List<BleDeviceVM>> bleCallbacks = new LoaderManager.LoaderCallbacks<List<BleDeviceVM>>() {
        @Override
        public Loader<List<BleDeviceVM>> onCreateLoader(int id, Bundle args) {
            return new BleListLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<BleDeviceVM>> loader, List<BleDeviceVM> data) {
            // Rebuilt from scratch on each delivery, so removed tags drop out of the list handed
            // to AddBleDeviceDialog.
            bleAddresses.clear();
            for (BleDeviceVM device : data)
                bleAddresses.add(device.getAddress());
            adapter.refreshBle(data);
        }

        @Override
        public void onLoaderReset(Loader<List<BleDeviceVM>> loader) {
            adapter.refreshBle(new ArrayList<BleDeviceVM>());
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);

        adapter = new SectionedDeviceListAdapter(getActivity(), false);
        adapter.setOnItemClickListeners(new IAdvancedDeviceListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, DeviceVM device) {
                push(R.id.content, BrowseDevicesFragment.newInstance(device.getId()));
            }
        }, new BleDeviceListAdapter.OnItemClickListener() {
            @Override
            public void onClick(BleDeviceVM device) {
                push(R.id.content, BleRadarFragment.newInstance(device.toDbModel()));
            }
        });
        final Prefs prefs = Configuration.getPrefs(getActivity());
        adapter.setOnRateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a hide time is set, refreshNotices keeps the rate cell hidden, whatever the
                // next rate time.
                prefs.setHideRateTime(new Date());
                adapter.refreshRate(false);
            }
        });
        adapter.setOnContactClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Postpones the cell by RATE_DELAY_MS from now; refreshNotices shows it again once
                // that time has passed.
                prefs.setNextRateTime(new Date(System.currentTimeMillis() + RATE_DELAY_MS));
                adapter.refreshRate(false);
            }
        });
        // Like the alerts button of the details, over the whole window.
        adapter.setOnItemAlertClickListener(new IAdvancedDeviceListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, DeviceVM device) {
                push(android.R.id.content, AlertsFragment.newInstance(1, device.toDbModel()));
            }
        });

        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        // Attaches swipe-to-delete to the list.
        prepareDelete(list);

        view.findViewById(R.id.add_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fragment implements AddDeviceDialog.Listener; onAddGps and onAddBle below
                // are its side of that contract.
                new AddDeviceDialog().show(getChildFragmentManager(), null);
            }
        });
        return view;
    }

    private void refreshNotices() {
        Prefs prefs = Configuration.getPrefs(getActivity());
        Date registered = prefs.getRegistrationTime();
        // Days left are counted from registration, and toDays truncates. Registration 10.5 days
        // ago gives 30 - 10 = 20; past 30 days the count goes negative, so 35 days gives -5. An
        // account that had a device, or has no registration time, gets Integer.MIN_VALUE instead.
        if (!prefs.hadAnyDevice() && registered != null)
            adapter.refreshDeleteWarn(EMPTY_ACCOUNT_DAYS
                    - (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - registered.getTime()));
        else
            adapter.refreshDeleteWarn(Integer.MIN_VALUE);

        // The first check starts the RATE_DELAY_MS wait from now.
        if (prefs.getNextRateTime() == null)
            prefs.setNextRateTime(new Date(System.currentTimeMillis() + RATE_DELAY_MS));
        // The cell shows only while no hide time is set and now is not before the next rate time.
        // Example: a next time 7 days after the first check keeps the cell hidden for those 7
        // days.
        adapter.refreshRate(prefs.getHideRateTime() == null && !new Date().before(prefs.getNextRateTime()));
    }

    /**
     * Tells once of the devices whose subscription ends within days, and has them marked.
     */
    private void showExpirationAlert(List<DeviceVM> devices) {
        Set<Long> ids = new HashSet<>();
        StringBuilder message = new StringBuilder();
        for (DeviceVM device : devices) {
            // add returns false for an id already in expirationsShown, so a device already alerted
            // is skipped even if it still qualifies.
            if (device.shouldShowExpirationAlert() && expirationsShown.add(device.getId())) {
                ids.add(device.getId());
                message.append(device.getName()).append(": ").append(device.getSubscriptionTooltip()).append('\n');
            }
        }
        // With nothing new there is no sync call and no dialog.
        if (ids.isEmpty())
            return;
        // Reports the ids to the sync manager before the dialog appears.
        Configuration.getSyncManager(getActivity()).notifyDeviceExpirationAlertShown(ids);
        // trim drops the newline after the last device.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.alert_subscription_expiring_title)
                .setMessage(message.toString().trim())
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
    }

    private void prepareDelete(RecyclerView list) {
        // No drag directions; swipes both left and right.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Rows cannot be reordered.
                return false;
            }

            /**
             * The row goes away when the loader delivers the list without it; other rows stay.
             */
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // A tag row goes to BleService as a delete action carrying the tag's database
                // model.
                if (viewHolder instanceof BleDeviceListAdapter.ViewHolder) {
                    BleDeviceVM device = ((BleDeviceListAdapter.ViewHolder) viewHolder).getDevice();
                    getActivity().startService(new Intent(getActivity(), BleService.class)
                            .setAction(BleService.ACTION_DELETE_BLE_DEVICE)
                            .putExtra(BleService.EXTRA_BLE_DEVICE, device.toDbModel()));
                } else if (((AdvancedDeviceListAdapter.ViewHolder) viewHolder).isRemovable()) {
                    // A removable GPS device is handed to the sync manager to start its deletion.
                    DeviceVM device = ((AdvancedDeviceListAdapter.ViewHolder) viewHolder).getDevice();
                    Configuration.getSyncManager(getActivity()).startDeviceDeletion(device.toDbModel());
                } else {
                    // Any other swiped row is redrawn, which brings it back into place.
                    adapter.notifyDataSetChanged();
                }
            }
        };
        new ItemTouchHelper(callback).attachToRecyclerView(list);
    }

    private void push(int containerId, Fragment fragment) {
        // Replaces the given container and adds the transaction to the back stack, so Back returns
        // to this list.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // initLoader reuses a loader already running under the same id and delivers its last data
        // again.
        getLoaderManager().initLoader(GPS_LOADER_ID, null, gpsCallbacks);
        // Without the Bluetooth permission the tag loader never starts, so bleAddresses stays
        // empty and refreshBle is never called.
        if (Configuration.hasPermission(UserPermission.BLUETOOTH_DEVICES))
            getLoaderManager().initLoader(BLE_LOADER_ID, null, bleCallbacks);
    }

    @Override
    public void onResume() {
        super.onResume();
        final ISyncManager syncManager = Configuration.getSyncManager(getActivity());
        // A fresh Refresher each resume, timed by the device list refresh interval from Prefs;
        // onPause stops it whenever the fragment leaves the resumed state.
        refresher = new Refresher(new Runnable() {
            @Override
            public void run() {
                syncManager.startDevicesSync(true);
            }
        }, Configuration.getPrefs(getActivity()).getDeviceListRefreshInterval());
        refresher.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        refresher.stop();
    }

    @Override
    public void onAddGps() {
        // Opened full screen through the activity's fragment manager rather than this fragment's.
        new AddGpsDeviceDialog().showFullscreen(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onAddBle() {
        // Hands over the addresses of the tags already loaded.
        AddBleDeviceDialog.newInstance(bleAddresses).showFullscreen(getActivity().getSupportFragmentManager());
    }
}
