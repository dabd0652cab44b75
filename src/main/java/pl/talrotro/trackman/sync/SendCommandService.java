/*
 * Sends one command to a tracked device through the API client from a background service and
 * reports the outcome to the UI by local broadcast. A caller uses sendCommand, which shows a
 * progress dialog, registers a one-shot receiver for the reply and starts the service.
 * onHandleIntent performs the call. It broadcasts ACTION_CMD_RESPONSE for a success or an ordinary
 * error, and ACTION_SERVER_ERROR for an error bundle. The caller's cleanup receiver has to close
 * the dialog, for example through onCommandResponseReceived.
 */
package pl.talrotro.trackman.sync;

import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.commands.CommandType;
import pl.talrotro.trackman.sync.dtos.CommandResponseDto;
import pl.talrotro.trackman.sync.dtos.ErrorDto;

public class SendCommandService extends IntentService {

    public static final String ACTION_SEND_COMMAND = "pl.talrotro.autogts.actions.SEND_COMMAND";
    public static final String ACTION_CMD_RESPONSE = "pl.talrotro.autogts.actions.CMD_RESPONSE";
    public static final String ACTION_SERVER_ERROR = "pl.talrotro.autogts.actions.SERVER_ERROR";

    public static final String EXTRA_COMMAND_NAME = "pl.talrotro.autogrs.extras.COMMAND_NAME";
    public static final String EXTRA_CMD_RESPONSE = "pl.talrotro.autogts.extras.CMD_RESPONSE";
    public static final String EXTRA_CMD_SUCCESS = "pl.talrotro.autogts.extras.CMD_SUCCESS";
    public static final String EXTRA_COMMAND_PARAMS = "pl.talrotro.autogts.extras.COMMAND_PARAMS";
    public static final String EXTRA_DEVICE_ID = "pl.talrotro.autogts.extras.DEVICE_ID";

    private static final String LOG_TAG = "SendCommandService";

    /**
     * The dialog is indeterminate and not cancelable, so it stays up until code dismisses it; the
     * receiver is registered before the service starts, so the reply cannot arrive unobserved.
     */
    public static ProgressDialog sendCommand(final Context context, long deviceId, CommandType type, TreeMap<String, String> params, final BroadcastReceiver cleanup) {
        ProgressDialog dialog = ProgressDialog.show(context, "", context.getText(R.string.lbl_commands_commands_sending), true, false);
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter(ACTION_CMD_RESPONSE);
        filter.addAction(ACTION_SERVER_ERROR);
        lbm.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters itself on the first matching broadcast, so cleanup runs once per
                // call even if several replies arrive.
                lbm.unregisterReceiver(this);
                cleanup.onReceive(context, intent);
            }
        }, filter);
        Intent sendCmdIntent = new Intent(context, SendCommandService.class);
        sendCmdIntent.setAction(SendCommandService.ACTION_SEND_COMMAND);
        sendCmdIntent.putExtra(SendCommandService.EXTRA_COMMAND_PARAMS, params);
        sendCmdIntent.putExtra(SendCommandService.EXTRA_COMMAND_NAME, type.getName());
        sendCmdIntent.putExtra(SendCommandService.EXTRA_DEVICE_ID, deviceId);
        context.startService(sendCmdIntent);
        return dialog;
    }

    /**
     * Always dismisses the dialog but shows a message only for ACTION_CMD_RESPONSE, so a
     * server-error broadcast just closes it; the message appears for both success and ordinary
     * error, since EXTRA_CMD_SUCCESS is not read here.
     */
    public static void onCommandResponseReceived(ProgressDialog progress, Intent intent) {
        progress.dismiss();
        if (ACTION_CMD_RESPONSE.equals(intent.getAction())) {
            new AlertDialog.Builder(progress.getContext())
                    .setMessage(intent.getStringExtra(EXTRA_CMD_RESPONSE))
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show();
        }
    }

    public SendCommandService() {
        super("SendCommandService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        IApiClient apiClient = Configuration.createApiClient(this, Configuration.getDbContext(this).getSynchronizationDao());
        // -1 is used when the device id extra is missing.
        long deviceId = intent.getLongExtra(EXTRA_DEVICE_ID, -1);
        String cmdName = intent.getStringExtra(EXTRA_COMMAND_NAME);
        // The extra was put as a TreeMap, which is Serializable, and is read back as a plain Map.
        Map<String, String> params = (Map<String, String>) intent.getSerializableExtra(EXTRA_COMMAND_PARAMS);
        Log.i(LOG_TAG, "Sending command " + cmdName + " to device " + deviceId);
        apiClient.sendCommand(deviceId, cmdName, params, new ApiResponseHandler<CommandResponseDto>(this) {
            @Override
            public void onSuccess(CommandResponseDto data) {
                Intent b = new Intent(ACTION_CMD_RESPONSE);
                b.putExtra(EXTRA_CMD_SUCCESS, true);
                b.putExtra(EXTRA_CMD_RESPONSE, data.getResponse());
                lbm.sendBroadcast(b);
            }

            @Override
            public void onNormalError(List<ErrorDto> error) {
                String msg;
                // Only the first error is turned into a message; a null or empty list falls back
                // to the message for an empty key.
                if (error != null && !error.isEmpty())
                    msg = Configuration.getResources().getMessage(error.get(0));
                else
                    msg = Configuration.getResources().getMessage("");
                Intent b = new Intent(ACTION_CMD_RESPONSE);
                b.putExtra(EXTRA_CMD_SUCCESS, false);
                b.putExtra(EXTRA_CMD_RESPONSE, msg);
                lbm.sendBroadcast(b);
            }

            // Error bundles are forwarded unchanged as the extras of ACTION_SERVER_ERROR.
            @Override
            protected void deliverErrorBundle(Bundle errorBundle) {
                Intent b = new Intent(ACTION_SERVER_ERROR);
                b.putExtras(errorBundle);
                lbm.sendBroadcast(b);
            }
        });
        // Releases the database context fetched above for the synchronization DAO.
        Configuration.releaseDbContext();
    }
}
