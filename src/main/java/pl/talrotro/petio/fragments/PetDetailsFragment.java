package pl.talrotro.petio.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import pl.talrotro.petio.R;
import pl.talrotro.petio.dialogs.PetDetailsSettingsDialog;
import pl.talrotro.petio.viewmodels.PetDeviceVM;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.fragments.DeviceDetailsFragment;
import pl.talrotro.trackman.viewmodels.DeviceVM;

/**
 * Details of one pet: the trackman details bound to the pet layout, whose device is a PetDeviceVM,
 * with the pet settings sheet behind its gear button.
 */
public class PetDetailsFragment extends DeviceDetailsFragment {

    public static PetDetailsFragment newInstance(Device device) {
        PetDetailsFragment fragment = new PetDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE, device);
        args.putInt(ARG_LAYOUT_ID, R.layout.fragment_pet_details);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected DeviceVM createDeviceVM(Device d) {
        return new PetDeviceVM(getActivity(), d);
    }

    /**
     * DeviceLoader gives a plain DeviceVM, so each result is wrapped for the pet layout.
     */
    @Override
    public void onLoadFinished(Loader<DeviceVM> loader, DeviceVM data) {
        super.onLoadFinished(loader, data == null ? null : createDeviceVM(data.toDbModel()));
    }

    @Override
    protected void prepareCircleButtons(View rootView) {
        super.prepareCircleButtons(rootView);
        rootView.findViewById(R.id.pet_details_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device == null)
                    return;

                PetDetailsSettingsDialog.newInstance(device.toDbModel())
                        .show(getChildFragmentManager(), null);
            }
        });
    }
}
