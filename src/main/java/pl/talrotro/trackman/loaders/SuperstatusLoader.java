/*
 * Loads one device's status entries as a key-to-value map for display. Each stored key is replaced
 * by its message from Configuration.getResources() when one exists, and kept as is otherwise.
 * Entries go into a TreeMap, so the result is ordered by the displayed key using natural String
 * order. The observer is tied to the superstatus-synced action.
 */
package pl.talrotro.trackman.loaders;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

import pl.talrotro.androidcommons.utils.CachedLoader;
import pl.talrotro.androidcommons.utils.LocalBroadcastObserver;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.daos.StatusDao;
import pl.talrotro.trackman.sync.ServerSyncService;

public class SuperstatusLoader extends CachedLoader<Map<String, String>> {
    private final LocalBroadcastObserver observer;
    private final long deviceId;

    public SuperstatusLoader(Context context, long deviceId) {
        super(context);
        observer = new LocalBroadcastObserver(this, ServerSyncService.ACTION_SUPERSTATUS_SYNCED);
        this.deviceId = deviceId;
    }

    @Override
    protected void onRegisterObserver() {
        observer.register();
    }

    @Override
    protected void onUnregisterObserver() {
        observer.unregister();
    }

    @Override
    public Map<String, String> loadInBackground() {
        try {
            IDbContext context = Configuration.getDbContext(getContext());
            StatusDao statusDao = context.getStatusDao();
            Map<String, String> ret = new TreeMap<>();
            for (Map.Entry<String, String> entry : statusDao.queryForDeviceStatus(deviceId).entrySet()) {
                String key;
                String msg = Configuration.getResources().tryGetMessage(entry.getKey());
                if (msg != null) {
                    key = msg;
                } else {
                    key = entry.getKey();
                }
                // Two raw keys that map to the same message collide here, and the later put
                // replaces the earlier value. Which value survives depends on the iteration order
                // of the map returned by queryForDeviceStatus.
                ret.put(key, entry.getValue());
            }
            return ret;
        } finally {
            Configuration.releaseDbContext();
        }
    }
}
