/*
 * Edits a pet device by reusing the device edit dialog, hiding the plate number field and
 * replacing the icon picker. onSelectIcon opens a PetSelectIconDialog: a grid click sets the icon
 * id, and the custom option launches CropPhotoActivity. The cropped bitmap comes back through
 * onActivityResult and is stored on the device. Confirming hands the device and its custom icon to
 * the sync manager and closes the dialog.
 */
package pl.talrotro.petio.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.androidcommons.dialogs.GridDialog;
import pl.talrotro.petio.R;
import pl.talrotro.petio.activities.CropPhotoActivity;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.dialogs.EditDeviceDialog;

public class PetEditDeviceDialog extends EditDeviceDialog {
    /**
     * Request code that lets onActivityResult tell the crop result apart from other results.
     */
    private static final int RC_CROP_PHOTO = 79;

    public static PetEditDeviceDialog newInstance(Device device) {
        PetEditDeviceDialog dialog = new PetEditDeviceDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE, device);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the full form first; only then can the plate number field be found
        // and hidden.
        View view = super.onCreateContentView(inflater, container, savedInstanceState);

        view.findViewById(R.id.til_plate_number).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onSelectIcon() {
        PetSelectIconDialog dialog = PetSelectIconDialog.newInstance(device.toDbModel(),
                device.getCustomIcon());
        dialog.setOnItemClickListener(new GridDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, long id) {
                device.setIconId(id);
            }
        });
        dialog.setOnAddCustomSelectedListener(new PetSelectIconDialog.OnAddCustomSelectedListener() {
            @Override
            public void onAddCustomSelected() {
                startActivityForResult(new Intent(getActivity(), CropPhotoActivity.class),
                        RC_CROP_PHOTO);
            }
        });
        if(!dialog.isAdded())
            dialog.show(getChildFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == RC_CROP_PHOTO && resultCode == Activity.RESULT_OK) {
            // The cropped image arrives as a parcelable extra named data.
            Bitmap bitmap = intent.getParcelableExtra("data");
            // Uses the same item id that PetSelectIconDialog gives an unsaved custom bitmap, so
            // the bitmap is preselected when the picker opens again.
            device.setIconId(4294967297L);
            device.setCustomIcon(bitmap);
        }
        // Other request codes and results still reach the superclass.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDialogConfirmed() {
        // The database model of the device and the custom bitmap go to the sync manager before the
        // dialog closes.
        Configuration.getSyncManager(getActivity())
                .startDeviceUpdate(device.toDbModel(), device.getCustomIcon());
        dismiss();
    }
}
