/*
 * Shows a live distance readout for one stored BLE device on a radar view, with a beep toggle and
 * an edit menu. The stored model arrives through the arguments and is wrapped in a BleDeviceVM
 * bound to the service's active device. Distance callbacks are posted to the UI handler, smoothed
 * by MeasurementAggregator and pushed to the radar. Two local broadcast receivers keep the screen
 * in step: one renames the device after an edit, and the other clears the readout when Bluetooth
 * is disabled or this device disconnects, and rebuilds the view-model after a reconnect. onDetach
 * silences the beep, stops measuring and restores the shared toolbar.
 */
package pl.talrotro.trackman.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Arrays;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.ble.BleDeviceVM;
import pl.talrotro.trackman.ble.BleService;
import pl.talrotro.trackman.ble.ITrackDevice;
import pl.talrotro.trackman.db.model.BleDevice;
import pl.talrotro.trackman.dialogs.EditBleDeviceDialog;
import pl.talrotro.trackman.views.Radar;

public class BleRadarFragment extends Fragment implements ITrackDevice.OnDistanceMeasuredListener {
    /**
     * Arguments key under which newInstance stores the serialized BleDevice that onViewCreated
     * reads back.
     */
    private static final String ARG_DEVICE = "pl.talrotro.args.DEVICE";

    private Radar radar;
    private ImageView beep;
    private Toolbar toolbar;
    private BleDeviceVM device;
    /**
     * Updated only inside runnables posted to uiThread, so all reads and writes happen on one
     * thread.
     */
    private MeasurementAggregator aggregator;
    /**
     * Created in onViewCreated, so it posts to that thread's looper, which is the main thread for
     * fragment callbacks.
     */
    private Handler uiThread;
    /**
     * Shown while the device is not beeping; disableBeep is shown while it is.
     */
    private Drawable enableBeep;
    private Drawable disableBeep;

    /**
     * onViewCreated casts the argument back to BleDevice, so the fragment must be built here for
     * its arguments to hold the model.
     */
    public static BleRadarFragment newInstance(BleDevice dbModel) {
        BleRadarFragment fragment = new BleRadarFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_DEVICE, dbModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ble_radar, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        BleDevice dbModel = (BleDevice)getArguments().getSerializable(ARG_DEVICE);
        // The view-model joins the stored model with the device the service currently has active
        // for it.
        device = new BleDeviceVM(dbModel, BleService.getActiveDevice(dbModel));
        beep = (ImageView)view.findViewById(R.id.btn_beep);
        radar = (Radar)view.findViewById(R.id.the_radar);

        prepareBeepButton();

        // Must exist before prepareToolbar runs and before measuring starts, because both post to
        // it.
        uiThread=  new Handler();
        // Keeps the last 10 readings and averages them after dropping the 2 lowest and the 2
        // highest.
        aggregator = new MeasurementAggregator(10, 2, 2);

        // Registers this fragment as the listener, so onDistanceMeasured calls start from here.
        device.startMeasuringDistance(this);
        // The host activity must implement IMainActivity; otherwise this cast throws
        // ClassCastException.
        toolbar = ((IMainActivity)getActivity()).getToolbar();
        setHasOptionsMenu(true);
        if(device != null) {
            prepareToolbar();
            LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(editReceiver, new IntentFilter(BleService.ACTION_BLE_LIST_CHANGED));
        }
    }

    /**
     * The view-model and the edit receiver belong to this view; onViewCreated makes them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        device.stopMeasuringDistance();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(editReceiver);
    }

    private void prepareToolbar() {
        // The toolbar changes are posted, so they run after the current main-thread message
        // finishes.
        uiThread.post(new Runnable() {
            @Override
            public void run() {
                toolbar.findViewById(R.id.iv_toolbar_logo).setVisibility(View.GONE);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The up arrow pops this fragment off the back stack.
                        getFragmentManager().popBackStack();
                    }
                });
                ActionBar ab =((AppCompatActivity)getActivity()).getSupportActionBar();
                if(ab != null)
                    ab.setDisplayHomeAsUpEnabled(true);
                toolbar.setTitle(device.getName());
            }
        });
    }

    private void prepareBeepButton() {
        enableBeep = ContextCompat.getDrawable(getActivity(), R.drawable.speaker_enable);
        disableBeep = ContextCompat.getDrawable(getActivity(), R.drawable.speaker_disable);
        beep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until the view-model reports that it is ready.
                if (!device.isReady()) return;

                device.changeBeepState();
                // The icon follows the new state: the disable icon while beeping, the enable icon
                // otherwise.
                if (device.isBeeping())
                    beep.setImageDrawable(disableBeep);
                else
                    beep.setImageDrawable(enableBeep);
            }
        });
        // When the alarm finishes on its own, the icon goes back to the enable one.
        device.setAlarmFinishedListener(new ITrackDevice.OnAlarmFinishedListener() {
            @Override
            public void onAlarmFinished() {
                beep.setImageDrawable(enableBeep);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_ble_radar, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.edit) {
            // Opens the edit dialog on a fresh stored model of the current device; editReceiver
            // applies any changed device that is broadcast later.
            EditBleDeviceDialog.newInstance(device.toDbModel())
                    .showFullscreen(getActivity().getSupportFragmentManager());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies the device carried by an ACTION_BLE_LIST_CHANGED broadcast to the view-model and
     * retitles the toolbar, and ignores broadcasts without that extra. The local BleDevice shadows
     * the field, hence BleRadarFragment.this.device.
     */
    private BroadcastReceiver editReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(BleService.ACTION_BLE_LIST_CHANGED.equals(intent.getAction())) {
                final BleDevice device = (BleDevice) intent.getSerializableExtra(BleService.EXTRA_BLE_DEVICE);
                if(device != null) {
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            BleRadarFragment.this.device.update(device);
                            toolbar.setTitle(BleRadarFragment.this.device.getName());
                        }
                    });
                }
            }
        }
    };

    /**
     * Registered for the whole attachment, from onAttach to onDetach, rather than for the life of
     * the view.
     */
    private BroadcastReceiver btDisableReceiver = new BluetoothConnectivityBroadcastReceiver();

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        IntentFilter intf = new IntentFilter(BleService.ACTION_RECONNECTED);
        intf.addAction(BleService.ACTION_BLE_NOTIFY);
        LocalBroadcastManager
            .getInstance(getActivity())
            .registerReceiver(btDisableReceiver, intf);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The beep is switched off before measuring stops, so the device is not left sounding
        // after the screen closes.
        if(device.isBeeping()) {
            device.changeBeepState();
        }
        device.stopMeasuringDistance();
        LocalBroadcastManager
            .getInstance(getActivity())
            .unregisterReceiver(btDisableReceiver);
        LocalBroadcastManager
            .getInstance(getActivity())
            .unregisterReceiver(editReceiver);

        // Undoes prepareToolbar: the title is emptied, the logo is shown again and the up arrow is
        // hidden.
        if(toolbar != null) {
            toolbar.setTitle("");
            toolbar.findViewById(R.id.iv_toolbar_logo).setVisibility(View.VISIBLE);
            ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if(ab != null)
                ab.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onDistanceMeasured(final double distance) {
        uiThread.post(new Runnable() {
            @Override
            public void run() {
                // A distance of -1.0 empties the window instead of being stored, so the radar gets
                // -1.0 until five new readings arrive.
                if(distance == -1.0)
                    aggregator.clearMeasurements();
                else
                    aggregator.addMeasurement(distance);
                radar.setMeasuredDistance(aggregator.getMean());
            }
        });
    }

    private class BluetoothConnectivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BleService.ACTION_BLE_NOTIFY.equals(action)) {
                int type = intent.getIntExtra(BleService.EXTRA_BLE_STATE, 0);
                BleDevice dbModel = (BleDevice)intent.getSerializableExtra(BleService.EXTRA_BLE_DEVICE);
                // && binds tighter than ||: BLE_DISABLED clears for any device, while BLE_DISCONNECTED clears only
                // when the notice is for this device.
                if(type == BleService.BleState.BLE_DISABLED ||
                        type == BleService.BleState.BLE_DISCONNECTED &&
                                dbModel.getId() == device.getId()) {
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            aggregator.clearMeasurements();
                            radar.setMeasuredDistance(aggregator.getMean());
                        }
                    });
                }
            } else if(BleService.ACTION_RECONNECTED.equals(action)) {
                // After a reconnect the old view-model points at the previous active device, so a
                // new one is built from the same stored model and measuring restarts on it; the
                // beep button is wired to it again.
                BleDevice dbDevice = device.toDbModel();
                device = new BleDeviceVM(dbDevice, BleService.getActiveDevice(dbDevice));
                prepareBeepButton();
                device.startMeasuringDistance(BleRadarFragment.this);
            }
        }
    }

    /**
     * A fixed-size ring of readings with a trimmed mean. writeIndex is the next slot to overwrite
     * and measCount is how many slots hold readings. Until the ring is full, those readings are
     * exactly slots 0 to measCount-1, and clearMeasurements keeps this true by resetting both
     * values to zero.
     */
    private static class MeasurementAggregator {
        private final int loSkip;
        private final int hiSkip;
        private final double[] distances;
        private int writeIndex;
        private int measCount;

        public MeasurementAggregator(int capacity, int loSkip, int hiSkip) {
            this.loSkip = loSkip;
            this.hiSkip = hiSkip;
            distances = new double[capacity];
            for(int i = 0; i < distances.length; ++i)
                distances[i] = -1.0;
            writeIndex = 0;
            measCount = 0;
        }

        public void addMeasurement(double distance) {
            // Wraps to slot 0 after the last slot, so the oldest reading is overwritten next.
            distances[writeIndex++] = distance;
            writeIndex %= distances.length;
            // The count stops at 10, the capacity this fragment uses, at which point every slot
            // holds a reading.
            if(measCount < 10)
                measCount++;
        }

        /**
         * Needs at least loSkip + hiSkip + 1 readings, which is 5 here, and returns -1.0
         * otherwise. It sorts a copy of the filled slots, skips the lowest loSkip and highest
         * hiSkip values, and averages the rest. Example: readings 3, 1, 9, 2, 4 sort to 1, 2, 3,
         * 4, 9, only 3 remains, and the mean is 3.0. With ten readings, the middle six are
         * averaged.
         */
        public double getMean() {
            if(measCount < loSkip + hiSkip + 1)
                return -1.0;

            // Sorting a copy leaves the ring order intact, which addMeasurement relies on to
            // overwrite the oldest slot.
            double[] copy = Arrays.copyOfRange(distances, 0, measCount);
            Arrays.sort(copy);

            double sum = 0.0;
            for(int i = loSkip; i < copy.length - hiSkip; ++i)
                sum += copy[i];

            return sum / (copy.length - hiSkip - loSkip);
        }

        /**
         * Old values stay in the array, but with measCount at 0 getMean ignores them, and new
         * readings overwrite from slot 0.
         */
        public void clearMeasurements() {
            measCount = 0;
            writeIndex = 0;
        }
    }

    /**
     * Host contract that gives this fragment the activity's shared toolbar.
     */
    public interface IMainActivity {
        Toolbar getToolbar();
    }
}
