/*
 * Edits a BLE device's name and its two disconnect-alarm switches, starting from a device passed
 * as a serializable argument. The view is filled from the device when it is created. On
 * confirmation a non-empty name is required; the device object is updated and sent to BleService
 * with an update action, and the dialog closes. The view fields are set in onCreateContentView, so
 * confirmation depends on that method having run.
 */
package pl.talrotro.trackman.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.ble.BleService;
import pl.talrotro.trackman.db.model.BleDevice;

/**
 * Edit BLE device dialog
 */
public class EditBleDeviceDialog extends FullScreenDialog {
    private static final String ARG_DEVICE = "pl.talrotro.args.DEVICE";

    /**
     * Taken from the arguments; edits to it reach the rest of the app only through the service
     * intent sent on confirmation.
     */
    private BleDevice device;
    private EditText name;
    private SwitchCompat deviceAlarm;
    private SwitchCompat phoneAlarm;

    public static EditBleDeviceDialog newInstance(BleDevice device) {
        final EditBleDeviceDialog instance = new EditBleDeviceDialog();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE, device);
        instance.setArguments(args);
        return instance;
    }

    public EditBleDeviceDialog() {
        super(R.string.edit, R.string.btn_save, R.attr.toolbarBackgroundColor);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_ble_device, container, false);

        // Read when the view is built rather than in onCreate, so the fields are always filled
        // from the argument device.
        device = (BleDevice)getArguments().getSerializable(ARG_DEVICE);
        name = (EditText) view.findViewById(R.id.et_device_name);
        name.setText(device.getName());

        deviceAlarm = (SwitchCompat) view.findViewById(R.id.sc_device_alarm);
        deviceAlarm.setChecked(device.isDeviceDisconnectAlarmEnabled());

        phoneAlarm = (SwitchCompat) view.findViewById(R.id.sc_phone_alarm);
        phoneAlarm.setChecked(device.isPhoneDisconnectAlarmEnabled());

        return view;
    }

    @Override
    protected void onDialogConfirmed() {
        // An empty name puts an error on the field and leaves the dialog open, and nothing is
        // saved.
        if (TextUtils.isEmpty(name.getText())) {
            name.setError(getText(R.string.err_required_field));
        } else {
            device.setName(name.getText().toString());
            device.setDeviceDisconnectAlarm(deviceAlarm.isChecked());
            device.setPhoneDisconnectAlarm(phoneAlarm.isChecked());

            // Explicit intent to BleService; the updated device travels as a serializable extra.
            Intent i = new Intent(getActivity(), BleService.class);
            i.setAction(BleService.ACTION_UPDATE_BLE_DEVICE);
            i.putExtra(BleService.EXTRA_BLE_DEVICE, device);
            getActivity().startService(i);

            // Reached only when the name is valid.
            dismiss();
        }
    }

}
