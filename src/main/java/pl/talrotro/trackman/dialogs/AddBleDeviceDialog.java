/*
 * A full-screen dialog that pairs a new iTrack Bluetooth LE tag. Starting a scan makes
 * BleScanManager connect to devices named iTrack whose address is not already known, each wrapped
 * in an ITrackDevice that reports its ready state back to the manager. Ten seconds later a check
 * either shows the press-button prompt or offers a retry. A button press then reveals the name
 * field, and Save hands the device to BleService. The cancelled flag, false only between onAttach
 * and onDetach, stops each posted callback from touching views once the dialog is gone.
 */
package pl.talrotro.trackman.dialogs;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.androidcommons.utils.BleScanManager;
import pl.talrotro.androidcommons.utils.ContextUtils;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.ble.BleService;
import pl.talrotro.trackman.ble.ITrackDevice;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.BleDevice;

public class AddBleDeviceDialog extends FullScreenDialog {
    /**
     * Delay in milliseconds before the scan check runs again after Retry; the first check waits 10
     * 000 ms.
     */
    private static final int SCAN_DURATION = 5000;
    /**
     * Both must be granted before the setup moves on to the Bluetooth and GPS checks.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_ADMIN
    };
    private static final String ARG_KNOWN_ADDRESSES = "pl.talrotro.args.KNOWN_ADDRESSES";
    private BleScanManager scanManager;
    /**
     * Shown in stages: scanning progress, then the press-button prompt, then the name prompt, name
     * field and Save button.
     */
    private View startScan, provideName, pressButton, scanning;
    private EditText deviceName;
    private Button save;
    /**
     * Device whose button was pressed last; set by the press callback and read by Save.
     */
    private BluetoothDevice bDev;
    /**
     * Starts true, so callbacks that arrive before onAttach are ignored.
     */
    private boolean cancelled = true;

    public static AddBleDeviceDialog newInstance(List<String> knownAddresses) {
        AddBleDeviceDialog ret = new AddBleDeviceDialog();
        // A null list throws NullPointerException here.
        Log.d("iTrack", knownAddresses.size() + " addresses are known");
        Bundle args = new Bundle();
        // Copied into an ArrayList because the Bundle stores string lists as ArrayList.
        args.putStringArrayList(ARG_KNOWN_ADDRESSES, new ArrayList<>(knownAddresses));
        ret.setArguments(args);
        return ret;
    }

    public AddBleDeviceDialog() {
        super(R.string.title_bluetooth_add_device, null, R.attr.toolbarBackgroundColor);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog relies on being created through newInstance; without arguments getArguments()
        // returns null.
        final List<String> knownAddresses = getArguments().getStringArrayList(ARG_KNOWN_ADDRESSES);
        // A no-argument Handler binds to the calling thread's looper, so the posted runnables
        // change views on the thread that built them.
        final Handler handler = new Handler();

        scanManager = new BleScanManager(getActivity(), new BleScanManager.GattCallbackFactory() {
            @Override
            public BluetoothGattCallback create(final BleScanManager manager, BluetoothDevice device) {
                // The ITrackDevice returned serves as the GATT callback for its device.
                ITrackDevice ret = new ITrackDevice(device, getActivity());
                ret.setOnButtonClickListener(new ITrackDevice.OnButtonClickListener() {
                    @Override
                    public void onButtonClicked(ITrackDevice dev) {
                        // Returns before bDev is recorded, so presses while detached change
                        // nothing.
                        if (cancelled) {
                            return;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Ignore presses until the scan check has shown the "press button"
                                // prompt, and once the dialog is gone.
                                if (cancelled || pressButton.getVisibility() != View.VISIBLE) {
                                    return;
                                }

                                provideName.setVisibility(View.VISIBLE);
                                deviceName.setVisibility(View.VISIBLE);
                                save.setVisibility(View.VISIBLE);
                                deviceName.requestFocus();

                                InputMethodManager methodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                methodManager.showSoftInput(deviceName, 0);
                            }
                        });

                        // Set at once, before the posted runnable runs, so a press that comes
                        // before the prompt still records the device, and a later press replaces
                        // it.
                        bDev = dev.getBluetoothDevice();
                    }
                });

                ret.setOnReadyStateChangeListener(new ITrackDevice.OnReadyStateChangeListener() {
                    @Override
                    public void onReadyStateChanged(String address, boolean isReady) {
                        // hasReadyCandidates in the scan check depends on these READY and
                        // DISCOVERED updates.
                        manager.updateCandidate(address, isReady ? BleScanManager.CandidateState.READY : BleScanManager.CandidateState.DISCOVERED);
                    }
                });

                return ret;
            }
        });

        scanManager.setFilter(new BleScanManager.Filter() {
            @Override
            public boolean apply(BluetoothDevice device) {
                // Devices with an address from the known list, or any name other than exactly
                // "iTrack" (including no name), are not candidates.
                return !knownAddresses.contains(device.getAddress()) &&
                        "iTrack".equals(device.getName());
            }
        });

        View ret = inflater.inflate(R.layout.dialog_add_ble_device, container, false);
        scanning = ret.findViewById(R.id.pb_scanning_ble);
        pressButton = ret.findViewById(R.id.tv_press_ble_button);
        startScan = ret.findViewById(R.id.btn_start_ble_scan);
        provideName = ret.findViewById(R.id.tv_provide_name_save);
        deviceName = ret.findViewById(R.id.et_device_name);
        save = ret.findViewById(R.id.btn_save);
        // Read once when the view is built and stored in every BleDevice this dialog creates.
        final long userId = Configuration.getPrefs(getActivity()).getUserId();

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty name, Save does nothing and the dialog stays open.
                if (TextUtils.isEmpty(deviceName.getText())) {
                    return;
                }

                // Save becomes visible only through a button-press callback, which also sets bDev.
                String address = bDev.getAddress();
                String name = deviceName.getText().toString();
                String originalName = bDev.getName();
                // The chosen candidate is taken out of the manager before the rest are
                // disconnected. It then reaches BleService through the static setter, while the
                // intent carries the BleDevice record. The cast relies on the factory above
                // creating every candidate.
                ITrackDevice devToReg = (ITrackDevice) scanManager.removeCandidate(bDev.getAddress());
                scanManager.disconnectAllCandidates();
                BleDevice dev = new BleDevice(userId, address, name, originalName);
                devToReg.setName(name);
                BleService.setDeviceToAdd(devToReg);
                Intent intent = new Intent(getActivity(), BleService.class);
                intent.setAction(BleService.ACTION_ADD_BLE_DEVICE);
                intent.putExtra(BleService.EXTRA_BLE_DEVICE, dev);
                getActivity().startService(intent);
                AddBleDeviceDialog.this.dismiss();
            }
        });

        startScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button keeps a second tap from starting another scan and another
                // delayed check.
                startScan.setEnabled(false);
                scanning.setVisibility(View.VISIBLE);
                scanManager.startLeScan(-1);

                prepareScanFinishCheck();

                // Devices already known to BleService get a press listener that warns they were
                // already added; onDetach asks the service to restore their own callbacks.
                Collection<ITrackDevice> active = BleService.getActiveDevices();
                for (final ITrackDevice dev : active) {
                    dev.setOnButtonClickListener(new ITrackDevice.OnButtonClickListener() {
                        @Override
                        public void onButtonClicked(ITrackDevice ignored) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (cancelled) {
                                        return;
                                    }

                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(R.string.alert_bluetooth_add_already_added_title)
                                            .setMessage(getString(R.string.alert_bluetooth_add_already_added_message, dev.getName()))
                                            .setPositiveButton(R.string.btn_ok, null)
                                            .setNegativeButton(R.string.btn_cancel, null)
                                            .create()
                                            .show();
                                }
                            });
                        }
                    });
                }
            }

            // Posts the check that shows the press prompt when a candidate is ready. Otherwise it
            // shows an alert whose Cancel dismisses the dialog and whose Retry posts the same
            // check again after SCAN_DURATION.
            private void prepareScanFinishCheck() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) {
                            return;
                        }

                        if (scanManager.hasReadyCandidates()) {
                            scanning.setVisibility(View.GONE);
                            pressButton.setVisibility(View.VISIBLE);
                        } else {
                            // Kept because, inside the click listener, this refers to the listener
                            // rather than the runnable.
                            final Runnable self = this;
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.alert_bluetooth_add_not_found_title)
                                    .setMessage(R.string.alert_bluetooth_add_not_found_message)
                                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dismiss();
                                        }
                                    })
                                    .setPositiveButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            handler.postDelayed(self, SCAN_DURATION);
                                        }
                                    })
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        }
                    }
                }, 10_000);
            }
        });

        // Setup runs as a chain: permissions, then Bluetooth, then location. Each step continues
        // from its result callback with request code 0.
        if (!hasAllPermissions()) {
            requestPermissions(PERMISSIONS, 0);
        } else if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 0);
        } else if (!ContextUtils.isGPSEnabled(getActivity())) {
            showEnableGpsDialog();
        }

        return ret;
    }

    private boolean hasAllPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    private void showEnableGpsDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.alert_turn_on_location_title)
                .setMessage(R.string.alert_turn_on_location_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The chain continues only if every permission is now granted; after a denial, no further
        // prompt appears.
        if (requestCode == 0 && hasAllPermissions()) {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 0);
            } else if (!ContextUtils.isGPSEnabled(getActivity())) {
                showEnableGpsDialog();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks location after the Bluetooth request whatever its result code.
        if (requestCode == 0 && !ContextUtils.isGPSEnabled(getActivity())) {
            showEnableGpsDialog();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Lets callbacks act only while the dialog is attached.
        cancelled = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Set before the scan is invalidated, so any runnable still queued returns without
        // touching views.
        cancelled = true;
        scanManager.invalidateLeScan();
        Intent intent = new Intent(getActivity(), BleService.class);
        intent.setAction(BleService.ACTION_RESTORE_BTN_CALLBACK);
        getActivity().startService(intent);
    }

    @Override
    protected void onDialogConfirmed() {}
}
