/*
 * Shows a full-screen form for filling in a command's parameters and sending the command to a
 * device, either through SendCommandService or as one or more SMS messages written in the phone's
 * messaging app. For SMS, the command's SMS template is split on "{}" into separate messages, and
 * each placeholder "{name}" or "{name,number,op}" inside them is filled from the parameter
 * adapter's values. On confirm, the adapter validates first. The TCP path keeps the returned
 * ProgressDialog in a field that both the response receiver and onDestroy clear. The SMS path
 * builds every message up front and then steps through them with sendSms, one alert per message.
 */
package pl.talrotro.trackman.dialogs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Scanner;

import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.adapters.CommandParamListAdapter;
import pl.talrotro.trackman.databinding.DialogSendCommandBinding;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.commands.CommandType;
import pl.talrotro.trackman.sync.SendCommandService;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public class SendCommandDialog extends FullScreenDialog {
    private static final String ARG_DEVICE = "pl.talrotro.autogts.args.DEVICE";
    private static final String ARG_COMMAND = "pl.talrotro.autogts.args.COMMAND";
    private static final String ARG_SMS = "pl.talrotro.autogts.args.SMS";

    /**
     * A null smsFormat marks TCP mode; it is set only in onCreateContentView when the SMS flag is
     * true, and onDialogConfirmed branches on it. smsCommand holds the filled-in messages, one per
     * entry of smsFormat.
     */
    private String[] smsFormat;
    private String[] smsCommand;

    /**
     * The progress dialog from sendCommand; it goes back to null once the response is handled or
     * the fragment is destroyed.
     */
    private ProgressDialog dialog;
    private CommandParamListAdapter adapter;
    private ViewModel vm;

    public static SendCommandDialog newInstance(Device device, CommandType command, boolean sms) {
        SendCommandDialog dialog = new SendCommandDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE, device);
        args.putSerializable(ARG_COMMAND, command);
        args.putBoolean(ARG_SMS, sms);
        dialog.setArguments(args);
        return dialog;
    }

    public SendCommandDialog() {
        super(R.string.title_screen_commands, R.string.btn_commands_send_command, R.attr.toolbarBackgroundColor);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Device device = (Device) getArguments().getSerializable(ARG_DEVICE);
        CommandType command = (CommandType) getArguments().getSerializable(ARG_COMMAND);
        DialogSendCommandBinding binding = DialogSendCommandBinding.inflate(inflater, parent, false);
        vm = new ViewModel(new DeviceVM(getActivity(), device), command);
        binding.setVm(vm);

        boolean sms = getArguments().getBoolean(ARG_SMS);
        if (sms) {
            // The regex matches a literal "{}", so "A{x}{}B{y}" gives the two messages "A{x}" and
            // "B{y}"; String.split drops trailing empty parts, so "A{}" gives just one.
            smsFormat = command.getCommandSMS().split("\\{\\}");
            TextView tvSmsCount = (TextView) binding.getRoot().findViewById(R.id.tv_sms_count);
            // The message count is passed both to choose the plural form and as its format
            // argument.
            tvSmsCount.setText(getActivity().getResources().getQuantityString(R.plurals.lbl_cmd_requires_sms_count, smsFormat.length, smsFormat.length));
            tvSmsCount.setVisibility(View.VISIBLE);
        }
        prepareListView(binding.getRoot(), command);

        return binding.getRoot();
    }

    @Override
    protected void onDialogConfirmed() {
        // On failed validation the form stays open and nothing is sent.
        if (!adapter.validate()) {
            return;
        }

        if (smsFormat == null) {
            // The receiver acts only while dialog is non-null, so a response that arrives after
            // onDestroy or a second time is ignored; dismiss runs only while the fragment is
            // resumed.
            dialog = SendCommandService.sendCommand(getActivity(), vm.getDevice().getId(), vm.getCommand(), adapter.getParameterMap(), new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (dialog != null) {
                        SendCommandService.onCommandResponseReceived(dialog, intent);
                        dialog = null;
                        if (isResumed()) {
                            dismiss();
                        }
                    }
                }
            });
        }
        else {
            try {
                // Every message is built before the first one is sent, so a bad placeholder stops
                // the whole command before any SMS goes out.
                smsCommand = new String[smsFormat.length];
                for (int i = 0; i < smsFormat.length; i++) {
                    smsCommand[i] = prepareMsg(smsFormat[i]);
                }
                // Starts the chain at the first message; each following one is opened from the
                // alert's buttons.
                sendSms(0);
            }
            catch(UnsupportedOperationException | NumberFormatException e) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.err_general_title)
                        .setMessage(R.string.err_general_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .create().show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the progress window together with the fragment and clears the field so a late
        // response is ignored.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void prepareListView(View view, CommandType cmd) {
        View emptyView = view.findViewById(R.id.lv_command_parameters_empty);
        adapter = new CommandParamListAdapter(getActivity(), cmd.getParameters());
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.lv_command_parameters);
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A command without parameters shows the empty view instead of the list.
        if (cmd.getParameters().isEmpty()) {
            rv.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            rv.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void sendSms(final int cnt) {
        // The "sms" URI with the device's phone number opens a messaging app with the body filled
        // in from "sms_body"; the user still sends it there.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", vm.getDevice().getPhoneNumber(), null));
        intent.putExtra("sms_body", smsCommand[cnt]);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        // Retry reopens the same message; Next moves to the next index, and the last message gets
        // Finish instead.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.alert_sms_command_title)
            .setNeutralButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sendSms(cnt);
                }
            });

        // For example, with three messages, indexes 0 and 1 get Next and index 2 gets Finish.
        if (cnt == smsFormat.length - 1) {
            builder.setMessage(R.string.alert_sms_last_command_message)
                    .setPositiveButton(R.string.btn_finish, null);
        }
        else {
            builder.setMessage(R.string.alert_sms_command_message)
                    .setPositiveButton(R.string.btn_next, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            sendSms(cnt + 1);
                        }
                    });
        }

        builder.create().show();
    }

    @NonNull
    private String prepareMsg(final String s) {
        // Switches the scanner's delimiter between "{" and "}" to copy plain text and replace each
        // placeholder. For example, "SPEED{speed,10,*}#" with speed 5 gives "SPEED", then "50",
        // then "#", which makes "SPEED50#"; a template without braces is copied as it is.
        StringBuilder value = new StringBuilder();
        Scanner scanner = new Scanner(s);
        scanner.useDelimiter("\\{");
        while (scanner.hasNext()) {
            // skip reads the text up to the next "{" where it stands, empty when a placeholder
            // comes first; next() would pass over that "{" as a delimiter.
            value.append(scanner.skip("[^{]*").match().group());
            if (!scanner.hasNext()) {
                break;
            }
            scanner.skip("\\{");
            scanner.useDelimiter("\\}");
            String param = emplaceParam(scanner.next());
            if (param == null) {
                return null;
            }
            value.append(param);
            // Steps over the closing brace and goes back to "{" as the delimiter for the next
            // stretch of plain text.
            scanner.skip("\\}");
            scanner.useDelimiter("\\{");
        }
        return value.toString();
    }

    private String emplaceParam(String param) {
        // A comma marks the arithmetic form; a plain name has to be a key of the parameter map,
        // otherwise UnsupportedOperationException ends in the general error alert.
        if (param.contains(",")) {
            return transformParam(param.split(","));
        }
        else {
            if (!adapter.getParameterMap().containsKey(param)) {
                throw new UnsupportedOperationException();
            }
            return adapter.getParameterMap().get(param);
        }
    }

    /**
     * Expects exactly three parts, such as "speed,10,*": with speed 5 this gives "50". Non-numeric
     * values throw NumberFormatException, which the SMS path shows as an error, and "/" by 0
     * throws ArithmeticException.
     */
    private String transformParam(String[] split) {
        // The named parameter must have a non-null value to act as the left operand.
        if (adapter.getParameterMap().get(split[0]) == null) {
            throw new UnsupportedOperationException();
        }
        int leftOperand = Integer.parseInt(adapter.getParameterMap().get(split[0]));
        int rightOperand = Integer.parseInt(split[1]);

        // Only the first character of the operator part is read.
        switch (split[2].charAt(0)) {
            case '+':
                return Integer.toString(leftOperand + rightOperand);
            case '*':
                return Integer.toString(leftOperand * rightOperand);
            case '/':
                return Integer.toString(leftOperand / rightOperand);
            case '-':
                return Integer.toString(leftOperand - rightOperand);
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Holds what the layout binding reads; the device is also the source of the id and phone
     * number used when sending.
     */
    public static class ViewModel {
        private final DeviceVM device;
        private final CommandType command;

        public ViewModel(DeviceVM device, CommandType command) {
            this.device = device;
            this.command = command;
        }

        public DeviceVM getDevice() {
            return device;
        }

        public CommandType getCommand() {
            return command;
        }

        public String getCommandName() {
            return command.getReadableName();
        }

        public String getCommandDescription() {
            return command.getDescription();
        }
    }
}
