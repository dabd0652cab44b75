/*
 * Loads a single device by id and wraps it in a DeviceVM. It returns null when no device with that
 * id is stored. The observer is tied to the same device-list and position-list actions as
 * DeviceListLoader and is built once in the constructor, so both hooks can use it without a null
 * check.
 */
package pl.talrotro.trackman.loaders;

import android.content.Context;

import pl.talrotro.androidcommons.utils.CachedLoader;
import pl.talrotro.androidcommons.utils.IObserver;
import pl.talrotro.androidcommons.utils.LocalBroadcastObserver;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.daos.DeviceDao;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.sync.ServerSyncService;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public class DeviceLoader extends CachedLoader<DeviceVM> {
    private final long id;
    private final IObserver observer;

    public DeviceLoader(Context context, long id) {
        super(context);
        this.id = id;
        observer = new LocalBroadcastObserver(this,
                ServerSyncService.ACTION_DEVICE_LIST_CHANGED,
                ServerSyncService.ACTION_POSITION_LIST_CHANGED);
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
    public DeviceVM loadInBackground() {
        IDbContext context = Configuration.getDbContext(getContext());
        try {
            DeviceDao dao = context.getDeviceDao();
            Device dev = dao.queryForId(id);
            // This null return happens inside the try, so the finally still releases the database
            // context.
            if (dev == null) return null;
            return new DeviceVM(getContext(), dev);
        } finally {
            Configuration.releaseDbContext();
        }
    }
}
