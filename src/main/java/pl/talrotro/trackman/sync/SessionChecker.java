/*
 * Runs one server session check for an activity. When the result broadcast arrives, it reloads the
 * user's permissions and free history length from preferences into Configuration. Users without
 * the mobile permission see a toast and are logged out; otherwise the listener is notified.
 */
package pl.talrotro.trackman.sync;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.sync.dtos.UserPermission;

public class SessionChecker {
    private final Activity context;
    private final LocalBroadcastManager lbm;
    private final OnSessionCheckedListener listener;

    public interface OnSessionCheckedListener {
        void onSessionChecked();
    }

    public SessionChecker(Activity context, OnSessionCheckedListener listener) {
        this.context = context;
        this.lbm = LocalBroadcastManager.getInstance(context);
        this.listener = listener;
    }

    /**
     * The receiver is registered before the check starts, so the result broadcast cannot be
     * missed; cancel removes it when no result is wanted any more.
     */
    public void check() {
        lbm.registerReceiver(receiver, new IntentFilter(ServerSyncService.ACTION_SESSION_CHECKED));
        Configuration.getSyncManager(context).startSessionCheck();
    }

    public void cancel() {
        lbm.unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One-shot: the receiver is unregistered on the first result, so each check call is
            // handled at most once.
            lbm.unregisterReceiver(this);
            Prefs p = Configuration.getPrefs(context);
            Configuration.setPermissions(p.getUserPermissions());
            Configuration.setFreeHistoryLength(p.getFreeHistoryLength());
            if (!Configuration.hasPermission(UserPermission.ALLOW_MOBILE)) {
                Toast.makeText(context, R.string.err_no_mobile_permission, Toast.LENGTH_SHORT).show();
                Configuration.getSyncManager(context).startLogout();
            } else {
                listener.onSessionChecked();
            }
        }
    };
}
