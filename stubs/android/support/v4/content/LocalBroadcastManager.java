// Stand-in for the support-v4 android.support.v4.content.LocalBroadcastManager: broadcasts within the app's process.
// A sent intent goes, later on the main looper, to each receiver registered with a filter naming its action (the
// app's filters name actions only) and still registered then.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    private final Context application;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    /** Each registered receiver with the filters it was registered with. */
    private final Map<BroadcastReceiver, List<IntentFilter>> receivers = new LinkedHashMap<>();

    private LocalBroadcastManager(Context application) {
        this.application = application;
    }

    /**
     * One manager for the application (a new application gets a new one).
     */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new LocalBroadcastManager(application);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            List<IntentFilter> filters = receivers.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>();
                receivers.put(receiver, filters);
            }
            filters.add(filter);
        }
    }

    /**
     * Drops all of the receiver's filters; broadcasts sent but not yet delivered skip it too.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            receivers.remove(receiver);
        }
    }

    /**
     * May be called from any thread; false when no receiver is registered for the action.
     */
    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (receivers) {
            for (Map.Entry<BroadcastReceiver, List<IntentFilter>> registered : receivers.entrySet()) {
                for (IntentFilter filter : registered.getValue()) {
                    // Only the action is matched; the support manager also matches type, scheme
                    // and categories.
                    if (filter.hasAction(intent.getAction())) {
                        targets.add(registered.getKey());
                        break;
                    }
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    boolean registered;
                    synchronized (receivers) {
                        registered = receivers.containsKey(receiver);
                    }
                    if (registered) {
                        receiver.onReceive(application, intent);
                    }
                }
            }
        });
        return true;
    }
}
