/*
 * Runs the version check for an Activity and reacts to its result. check() registers a receiver
 * and then starts AppVersionCheckService. The receiver unregisters on its first result: NONE goes
 * straight to the listener, and any other result goes to handleVersionCheckResult. That method
 * stores the server message and URL for later lookup. It continues at once for APP_OK, shows a
 * dismissable dialog for APP_OUTDATED, and for APP_TOO_OLD shows a non-cancelable dialog whose
 * only ways out are the store or finishing the Activity.
 */
package pl.talrotro.trackman.sync;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.sync.dtos.ErrorDto;

public class AppVersionChecker {

    private Activity owner;
    private LocalBroadcastManager lbm;
    private OnVersionCheckedListener listener;
    /**
     * It unregisters itself before handling, so each check() delivers at most one result.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(AppVersionCheckService.ACTION_APP_VERSION_CHECKED.equals(intent.getAction())) {

                lbm.unregisterReceiver(this);

                final AppVersionCheckService.VersionCheckResult result =
                        (AppVersionCheckService.VersionCheckResult)intent.getSerializableExtra(AppVersionCheckService.EXTRA_RESULT);

                // NONE bypasses handleVersionCheckResult, so a pending message and URL from an
                // earlier result stay as they were.
                if(result == AppVersionCheckService.VersionCheckResult.NONE) {
                    listener.onVersionChecked();
                } else {
                    final ErrorDto specialMessage = (ErrorDto)intent.getSerializableExtra(AppVersionCheckService.EXTRA_MESSAGE);
                    final String messageUrl = intent.getStringExtra(AppVersionCheckService.EXTRA_URL);
                    handleVersionCheckResult(result, specialMessage, messageUrl);
                }
            }
        }
    };

    private ErrorDto pendingMessage;
    private String pendingUrl;

    public AppVersionChecker(Activity owner, OnVersionCheckedListener listener) {
        this.owner = owner;
        this.lbm = LocalBroadcastManager.getInstance(owner);
        this.listener = listener;
    }

    public void check() {
        final IntentFilter filter = new IntentFilter(AppVersionCheckService.ACTION_APP_VERSION_CHECKED);
        // Registering before startService ensures the service's broadcast can't be sent before
        // anyone listens.
        lbm.registerReceiver(receiver, filter);

        owner.startService(new Intent(owner, AppVersionCheckService.class));
    }

    public void cancel() {
        lbm.unregisterReceiver(receiver);
    }

    public void handleVersionCheckResult(AppVersionCheckService.VersionCheckResult result, ErrorDto specialMessage, String messageUrl) {

        // APP_OK also stores the message and URL, so callers can show them after continuing.
        if(result != AppVersionCheckService.VersionCheckResult.NONE) {
            pendingMessage = specialMessage;
            pendingUrl = messageUrl;
        }

        if(result == AppVersionCheckService.VersionCheckResult.APP_OK) {
            listener.onVersionChecked();
        }

        // Also guards direct calls to this public method with NONE, which must show no dialog.
        if(result == AppVersionCheckService.VersionCheckResult.NONE
                || result == AppVersionCheckService.VersionCheckResult.APP_OK) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(owner)
                .setTitle(R.string.alert_title_new_version)
                .setPositiveButton(R.string.alert_button_go_to_shop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent goToGooglePlay = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + owner.getPackageName()));
                        owner.startActivity(goToGooglePlay);
                        // For APP_TOO_OLD the listener is never called from this dialog, so the
                        // flow can't continue past an app below the required version.
                        if(result == AppVersionCheckService.VersionCheckResult.APP_OUTDATED)
                            listener.onVersionChecked();
                    }
                });

        if(result == AppVersionCheckService.VersionCheckResult.APP_OUTDATED) {
            alert.setMessage(R.string.alert_app_outdated)
                    .setNegativeButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onVersionChecked();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            listener.onVersionChecked();
                        }
                    });
        } else {
            alert.setMessage(R.string.alert_app_too_old)
                    .setCancelable(false)
                    .setNegativeButton(R.string.alert_button_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            owner.finish();
                        }
                    });
        }

        alert.create().show();
    }

    /**
     * Returns the message from the last non-NONE result handled, which may be null.
     */
    public ErrorDto getSpecialMessage() {
        return pendingMessage;
    }

    public String getMessageUrl() {
        return pendingUrl;
    }

    public interface OnVersionCheckedListener {
        void onVersionChecked();
    }
}
