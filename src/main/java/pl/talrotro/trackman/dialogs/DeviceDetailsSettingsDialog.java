/*
 * Bottom-sheet menu of actions for one device, which is passed in as a serializable argument:
 * cancel, edit, send a TCP or SMS command, and toggle the favourite. Each action dismisses the
 * sheet first, then checks permissions or device data before it opens the next dialog. Toggling
 * the favourite writes the preference and sends a device-list-changed local broadcast. Subclasses
 * can adjust the finished view through onViewPrepared.
 */
package pl.talrotro.trackman.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.sync.ServerSyncService;
import pl.talrotro.trackman.sync.dtos.UserPermission;

/**
 * Dialog that appears after click on the gear icon in the device details
 */
public class DeviceDetailsSettingsDialog extends BottomSheetDialogFragment
{
    /**
     * Protected so that subclasses can read the same argument key.
     */
    protected static final String ARG_DEVICE = "pl.talrotro.autogts.args.DEVICE";

    /**
     * Creates an DetailsSettingsDialog instance with defined Device as argument
     *
     * @param device Device details of which are being shown
     * @return DetailsSettingsDialog instance
     */
    public static DeviceDetailsSettingsDialog newInstance(Device device)
    {
        DeviceDetailsSettingsDialog dialog = new DeviceDetailsSettingsDialog();

        // Arguments to fill all views on the dialog
        Bundle args = new Bundle();
        // setupDialog casts this back and calls getId on it, so the device must not be null.
        args.putSerializable(ARG_DEVICE, device);

        dialog.setArguments(args);

        return dialog;
    }
    /**
     * Builds the whole sheet here: it inflates the layout, sets it on the dialog and attaches
     * every click listener.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        Bundle args = getArguments();

        final Device device = (Device)args.getSerializable(ARG_DEVICE);

        // Read once and captured by the favourite click listener below.
        final long deviceId = device.getId();
        View contentView = View.inflate(getActivity(),
                R.layout.dialog_device_details_settings, null);
        dialog.setContentView(contentView);

        // The content view's parent is the bottom-sheet container inside a CoordinatorLayout, so
        // its layout params carry the BottomSheetBehavior that is cast here.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams)((View)contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        final BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState)
            {
                // Any drag is turned back into the expanded state, so the user cannot drag the
                // sheet down to collapse or hide it.
                if(newState == BottomSheetBehavior.STATE_DRAGGING)
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            // Required by the callback interface; slide progress is not used.
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset)
            {
            }
        });

        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DeviceDetailsSettingsDialog.this.dismiss();
            }
        });

        contentView.findViewById(R.id.edit_device).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissed before the permission check, so the sheet closes whether or not the
                // edit dialog opens.
                DeviceDetailsSettingsDialog.this.dismiss();
                if (!Configuration.hasPermission(UserPermission.DEVICE_EDIT)) {
                    Configuration.showNoPermissionDialog(getActivity());
                    return;
                }
                Configuration.createEditDeviceDialog(device)
                        .showFullscreen(getActivity().getSupportFragmentManager());
            }
        });

        contentView.findViewById(R.id.send_command).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // false selects the TCP path in onSendCommand; the SMS button below passes true.
                onSendCommand(device, false);
            }
        });
        contentView.findViewById(R.id.send_sms_command).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSendCommand(device, true);
            }
        });

        final Prefs prefs = Configuration.getPrefs(getActivity());
        // The id is boxed so it can be compared with the stored favourite, which may be null when
        // no favourite is set; Long.equals(null) returns false.
        final boolean isFavourite = ((Long)deviceId).equals(prefs.getFavouriteDeviceId());
        Button favouriteButton = (Button)contentView.findViewById(R.id.toggle_favourite);
        // The label reflects the state read when the sheet was built; the click uses that same
        // captured isFavourite value.
        favouriteButton.setText(isFavourite ? R.string.btn_device_settings_remove_favourite : R.string.btn_device_settings_make_favourite);
        favouriteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DeviceDetailsSettingsDialog.this.dismiss();
                // The preference holds a single id, so making this device the favourite replaces
                // any other, and removing it stores null.
                if(isFavourite)
                    prefs.setFavouriteDeviceId(null);
                else
                    prefs.setFavouriteDeviceId(deviceId);
                // Lets receivers registered for ACTION_DEVICE_LIST_CHANGED reload after the
                // favourite changes.
                LocalBroadcastManager.getInstance(DeviceDetailsSettingsDialog.this.getActivity()).sendBroadcast(new Intent(ServerSyncService.ACTION_DEVICE_LIST_CHANGED));
            }
        });

        // Runs last, after every listener is set, so a subclass can replace or hide any of them.
        onViewPrepared(contentView);
    }

    /**
     * Checks run in this order: permission, known device model, then phone number for SMS. The
     * first check that fails shows its alert or the no-permission dialog and ends the flow.
     */
    private void onSendCommand(final Device device, boolean isSms)
    {
        // Dismissed up front, so the sheet is gone even when a check below stops the flow.
        dismiss();

        // isSms true is checked against COMMAND_SMS and false against COMMAND_TCP; the
        // phone-number check further down applies only when isSms is true.
        if (isSms && !Configuration.hasPermission(UserPermission.COMMAND_SMS)) {
            Configuration.showNoPermissionDialog(getActivity());
            return;
        } else if (!isSms && !Configuration.hasPermission(UserPermission.COMMAND_TCP)) {
            Configuration.showNoPermissionDialog(getActivity());
            return;
        }
        //Check if device model is not unknown
        if(Configuration.getResources().getDeviceModel(device.getModelId()) == null)
        {
            (new AlertDialog.Builder(getActivity()))
                    .setTitle(R.string.alert_unknown_device_model_title)
                    .setMessage(R.string.alert_unknown_device_model_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
            return;
        }
        if(isSms && TextUtils.isEmpty(device.getPhoneNumber()))
        {
            (new AlertDialog.Builder(getActivity()))
                    .setTitle(R.string.alert_unknown_phone_number_command_title)
                    .setMessage(R.string.alert_unknown_phone_number_command_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
            return;
        }

        // The same isSms flag is passed on to SelectCommandDialog unchanged.
        SelectCommandDialog dlg = SelectCommandDialog.newInstance(device, isSms);
        // Shown on the activity's fragment manager, which outlives this already-dismissed sheet.
        dlg.showFullscreen(getActivity().getSupportFragmentManager());
    }

    /**
     * Called once the dialog content view is set up; subclasses may customize it
     */
    protected void onViewPrepared(View contentView)
    {}
}
