/*
 * Collects an IMEI through a data-bound view model, asks the sync manager to create a device with
 * it, and, when a device-created local broadcast arrives, replaces itself with the edit dialog for
 * that device. The sync manager is fetched in onCreate and the view model is built in
 * onCreateContentView, so both exist before confirmation uses them. The receiver field is shared
 * by confirmation, the receiver itself and onDestroy, and each of them may unregister it.
 */
package pl.talrotro.trackman.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.databinding.DialogAddGpsDeviceBinding;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.sync.ISyncManager;
import pl.talrotro.trackman.sync.ServerSyncService;

public class AddGpsDeviceDialog extends FullScreenDialog
{
    public AddGpsDeviceDialog()
    {
        // Title and confirm-button labels are string resources; the toolbar colour is passed as a
        // theme attribute, not as a colour value.
        super(R.string.menu_title_add_device, R.string.btn_next, R.attr.toolbarBackgroundColor);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fetched here rather than in the constructor because getActivity() returns null until the
        // fragment is attached.
        syncManager = Configuration.getSyncManager(getActivity());
    }

    /**
     * Bound to the layout; holds the typed IMEI until confirmation reads it.
     */
    private ViewModel vm;
    private ISyncManager syncManager;
    /**
     * Null until the first confirmation; kept so that a retry or onDestroy can unregister it.
     */
    private BroadcastReceiver createdReceiver;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DialogAddGpsDeviceBinding b = DialogAddGpsDeviceBinding.inflate(inflater, container, false);
        // A new view model is bound each time the view is inflated, and vm is replaced along with
        // it.
        vm = new ViewModel();
        b.setVm(vm);
        return b.getRoot();
    }

    @Override
    protected void onDialogConfirmed()
    {
        // The receiver is registered before device creation starts, so a DEVICE_CREATED broadcast
        // sent during the call is not missed; a retry after an error replaces the one of the
        // failed attempt.
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        if (createdReceiver != null)
            lbm.unregisterReceiver(createdReceiver);
        createdReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The created device arrives as a serializable extra and is handed straight to the
                // edit dialog.
                Device device = (Device) intent.getSerializableExtra(ServerSyncService.EXTRA_DEVICE);
                FullScreenDialog dlg = Configuration.createEditDeviceDialog(device);
                // This dialog is dismissed, and the edit dialog is shown on the activity's
                // fragment manager rather than as a child of this fragment.
                dismiss();
                dlg.showFullscreen(getActivity().getSupportFragmentManager());
                // Unregisters itself after one broadcast, so only the first created device is
                // handled for each confirmation.
                lbm.unregisterReceiver(this);
            }
        };
        lbm.registerReceiver(createdReceiver, new IntentFilter(ServerSyncService.ACTION_DEVICE_CREATED));
        // Starts creation with the IMEI from the view model; the resulting device reaches this
        // dialog only through the receiver above.
        syncManager.startDeviceCreation(vm.getImei());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters a receiver that is still waiting when the dialog is destroyed before any
        // device-created broadcast, so it does not outlive the fragment.
        if (createdReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(createdReceiver);
    }

    /**
     * Plain holder for the IMEI with a getter and setter, read and written by the layout's data
     * binding.
     */
    public static class ViewModel
    {
        private String imei;
        public String getImei() { return imei; }
        public void setImei(String imei) { this.imei = imei; }
    }
}
