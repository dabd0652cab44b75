package pl.talrotro.petio.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import java.util.TreeMap;

import pl.talrotro.petio.R;
import pl.talrotro.petio.dialogs.PetDetailsSettingsDialog;
import pl.talrotro.petio.viewmodels.PetDeviceVM;
import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.commands.CommandType;
import pl.talrotro.trackman.fragments.DeviceDetailsFragment;
import pl.talrotro.trackman.sync.dtos.UserPermission;
import pl.talrotro.trackman.viewmodels.DeviceModelVM;
import pl.talrotro.trackman.viewmodels.DeviceVM;

/**
 * Details of one pet: the trackman details bound to the pet layout, whose device is a PetDeviceVM,
 * with the pet settings sheet behind its gear button and the position frequency presets sent as a
 * command by the two frequency buttons.
 */
public class PetDetailsFragment extends DeviceDetailsFragment {

    public static final String POSITION_FREQUENCY = "positionFrequency";

    private CommandType positionFrequency;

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
        preparePositionFrequency(rootView);
    }

    /**
     * Wired as arm and disarm are: without COMMAND_TCP only the no-permission dialog; else the
     * preset read at click time is sent as the command's one parameter.
     */
    private void preparePositionFrequency(View rootView) {
        View frequent = rootView.findViewById(R.id.pet_details_frequent_positions);
        View infrequent = rootView.findViewById(R.id.pet_details_infrequent_positions);
        if (!Configuration.hasPermission(UserPermission.COMMAND_TCP)) {
            View.OnClickListener noPermission = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Configuration.showNoPermissionDialog(getActivity());
                }
            };
            frequent.setOnClickListener(noPermission);
            infrequent.setOnClickListener(noPermission);
            return;
        }

        DeviceModelVM model = Configuration.getResources().getDeviceModel(device.getModelId());
        if (model != null && model.getTCPCommandTypes() != null) {
            for (CommandType cmdType : model.getTCPCommandTypes()) {
                if (POSITION_FREQUENCY.equals(cmdType.getName()))
                    positionFrequency = cmdType;
            }
        }

        final Prefs prefs = Configuration.getPrefs(getActivity());
        frequent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPositionFrequency(prefs.getFrequentPositionFrequency());
            }
        });
        infrequent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPositionFrequency(prefs.getInfrequentPositionFrequency());
            }
        });
    }

    private void sendPositionFrequency(int seconds) {
        if (device == null)
            return;

        // Without the command type sendCommand shows its not-supported toast.
        TreeMap<String, String> params = new TreeMap<>();
        if (positionFrequency != null)
            params.put(positionFrequency.getParameters().get(0).getName(), Integer.toString(seconds));
        sendCommand(positionFrequency, params);
    }
}
