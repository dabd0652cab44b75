/*
 * Shows a full-screen list of the command types that the device's model supports, SMS or TCP
 * depending on the flag given to newInstance, and opens SendCommandDialog for the tapped one.
 * onCreateContentView reads the serialized device from the arguments, looks up its model through
 * Configuration's resources, binds a DeviceVM to the layout and then fills the list. The model
 * field must be set before prepareListView runs, because the list is taken from it. A command that
 * carries a warning key first shows an alert, and only its continue button opens the send dialog.
 */
package pl.talrotro.trackman.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.adapters.CommandTypeListAdapter;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.databinding.DialogSelectCommandBinding;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.commands.CommandType;
import pl.talrotro.trackman.viewmodels.DeviceModelVM;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public class SelectCommandDialog extends FullScreenDialog {
    /**
     * SendCommandDialog uses the same key strings for its device and SMS arguments.
     */
    private static final String ARG_DEVICE = "pl.talrotro.autogts.args.DEVICE";
    private static final String ARG_SMS = "pl.talrotro.autogts.args.SMS";

    private Device device;
    private DeviceModelVM model;

    private DialogSelectCommandBinding binding;

    public static SelectCommandDialog newInstance(Device device, boolean sms) {
        SelectCommandDialog dialog = new SelectCommandDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE, device);
        args.putBoolean(ARG_SMS, sms);
        dialog.setArguments(args);
        return dialog;
    }

    public SelectCommandDialog() {
        // Passes null where SendCommandDialog passes its send button label, and onDialogConfirmed
        // below does nothing, so a choice is made only by tapping a list row.
        super(R.string.title_screen_commands, null, R.attr.toolbarBackgroundColor);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Needs the arguments set by newInstance; a dialog built any other way has no device to
        // read.
        device = (Device) getArguments().getSerializable(ARG_DEVICE);
        model = Configuration.getResources().getDeviceModel(device.getModelId());
        binding = DialogSelectCommandBinding.inflate(inflater, parent, false);
        binding.setDevice(new DeviceVM(getActivity(), device));
        prepareListView(binding.getRoot());
        return binding.getRoot();
    }

    @Override
    protected void onDialogConfirmed() {
    }

    private void prepareListView(View view) {
        final boolean sms = getArguments().getBoolean(ARG_SMS);
        // Kept final so the click listener can index the same list the adapter shows, which makes
        // ct.get(position) match the tapped row.
        final List<CommandType> ct = sms ? model.getSMSCommandTypes() : model.getTCPCommandTypes();
        ListView lv = (ListView) view.findViewById(R.id.lv_commands);
        lv.setAdapter(new CommandTypeListAdapter(getActivity(), ct));
        // Shown instead of the list when the model has no commands of the chosen kind.
        lv.setEmptyView(view.findViewById(R.id.lv_commands_empty));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                final CommandType cmd = ct.get(position);
                // TextUtils.isEmpty treats null and "" alike, so a command with either value goes
                // straight to the send dialog.
                if (!TextUtils.isEmpty(cmd.getWarning())) {
                    // The warning is a message key: if the resources don't resolve it, the generic
                    // SMS warning text is used instead.
                    String message = Configuration.getResources().tryGetMessage(cmd.getWarning());
                    if (message == null) {
                        message = getActivity().getString(R.string.alert_sms_warning_message);
                    }
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.alert_sms_warning_title)
                            .setMessage(message)
                            .setNegativeButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    SendCommandDialog.newInstance(device, cmd, sms)
                                            .showFullscreen(getActivity().getSupportFragmentManager());
                                }
                            })
                            .setPositiveButton(android.R.string.cancel, null)
                            .create();
                    dialog.show();
                }
                else {
                    SendCommandDialog.newInstance(device, cmd, sms)
                            .showFullscreen(getActivity().getSupportFragmentManager());
                }
            }
        });
    }
}
