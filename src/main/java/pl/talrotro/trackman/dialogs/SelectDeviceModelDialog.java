/*
 * Shows an alert list of every device model known to Configuration's resources and reports the
 * tapped model's id to the parent fragment. The listener is taken from the parent fragment in
 * onAttach, so the dialog has to be shown as a child of a fragment that implements
 * OnDeviceModelSelectedListener; a parent that doesn't implement it makes the cast throw
 * ClassCastException.
 */
package pl.talrotro.trackman.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import pl.talrotro.trackman.adapters.DeviceModelListAdapter;
import pl.talrotro.trackman.configuration.Configuration;

public class SelectDeviceModelDialog extends DialogFragment {
    private DeviceModelListAdapter adapter;
    private OnDeviceModelSelectedListener listener;

    public interface OnDeviceModelSelectedListener {
        void onDeviceModelSelected(long modelId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnDeviceModelSelectedListener) getParentFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new DeviceModelListAdapter(Configuration.getResources().getDeviceModels());
        return new AlertDialog.Builder(getActivity())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Reports the adapter's item id for the tapped row as the model id, not
                        // the row position.
                        listener.onDeviceModelSelected(adapter.getItemId(which));
                    }
                })
                .create();
    }
}
