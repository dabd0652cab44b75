/*
 * Keeps the API session in Prefs. A user counts as logged in exactly when a session id is stored.
 * persistSession writes the session id, login and user id. logout clears only the session id and
 * marks the FCM token invalid. updateFcmToken registers a one-shot receiver, then asks the sync
 * manager to send the token, and the token is marked valid only when the sent confirmation
 * arrives.
 */
package pl.talrotro.trackman.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.sync.dtos.UserDto;

public class ApiSessionManager implements ISessionManager {

    private final Context context;
    private final Prefs preferences;

    public ApiSessionManager(Context context) {
        this.context = context;
        preferences = Configuration.getPrefs(context);
    }

    @Override
    public boolean isUserLoggedIn() {
        // Only the session id is checked. Username and user id survive logout and may still hold
        // the last user's values.
        return preferences.getApiSessionId() != null;
    }

    @Override
    public String getUsername() {
        return preferences.getUserName();
    }

    @Override
    public long getUserId() {
        return preferences.getUserId();
    }

    @Override
    public String getSessionId() {
        return preferences.getApiSessionId();
    }

    @Override
    public void persistSession(String sessionId, UserDto user) {
        preferences.setApiSessionId(sessionId);
        // The user must be non-null, or this throws after the session id has already been written.
        preferences.setUserName(user.getLogin());
        preferences.setUserId(user.getId());
    }

    @Override
    public boolean isFcmTokenValid() {
        return preferences.isFcmTokenValid();
    }

    @Override
    public void updateFcmToken() {

        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        // The receiver is registered before the update starts, so the ACTION_FCM_TOKEN_SENT
        // broadcast can't arrive unheard. It unregisters itself on its first delivery, so each
        // call handles one confirmation.
        broadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                Log.i("ApiSessionManager", "FCM token sent to server");
                broadcastManager.unregisterReceiver(this);
                Prefs prefs = Configuration.getPrefs(context);
                prefs.setTokenValid(true);
            }
        }, new IntentFilter(ServerSyncService.ACTION_FCM_TOKEN_SENT));

        ISyncManager syncManager = Configuration.getSyncManager(context);
        syncManager.startFcmTokenUpdate();
    }

    @Override
    public void logout() {
        // Username and user id are left as they were. A later updateFcmToken is needed to mark the
        // token valid again.
        preferences.setApiSessionId(null);
        preferences.setTokenValid(false);
    }
}
