/*
 * A pet version of the device details settings dialog: newInstance stores the device in the
 * arguments under the superclass key, and onViewPrepared hides the favourite toggle.
 */
package pl.talrotro.petio.dialogs;

import android.os.Bundle;
import android.view.View;

import pl.talrotro.petio.R;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.dialogs.DeviceDetailsSettingsDialog;

public class PetDetailsSettingsDialog extends DeviceDetailsSettingsDialog {

    public static PetDetailsSettingsDialog newInstance(Device device) {
        PetDetailsSettingsDialog dialog = new PetDetailsSettingsDialog();

        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE, device);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected void onViewPrepared(View view) {
        // Hide the favourite toggle
        view.findViewById(R.id.toggle_favourite).setVisibility(View.GONE);
    }
}
