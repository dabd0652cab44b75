/*
 * Loads all devices, sorts them by name and wraps each in a DeviceVM. loadDevices is the hook
 * subclasses override to narrow the query, while sorting, wrapping and handling of the database
 * context stay here. Observing device-list and position-list changes is optional. When
 * registerObserver is false the observer stays null and both hooks do nothing.
 */
package pl.talrotro.trackman.loaders;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.talrotro.androidcommons.utils.CachedLoader;
import pl.talrotro.androidcommons.utils.IObserver;
import pl.talrotro.androidcommons.utils.LocalBroadcastObserver;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.daos.DeviceDao;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.sync.ServerSyncService;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public class DeviceListLoader extends CachedLoader<List<DeviceVM>> {
    private IObserver observer;

    public DeviceListLoader(Context context) {
        this(context, true);
    }

    public DeviceListLoader(Context context, boolean registerObserver) {
        super(context);
        if (registerObserver) {
            observer = new LocalBroadcastObserver(this,
                    ServerSyncService.ACTION_DEVICE_LIST_CHANGED,
                    ServerSyncService.ACTION_POSITION_LIST_CHANGED);
        }
    }

    @Override
    protected void onRegisterObserver() {
        if (observer != null) {
            observer.register();
        }
    }

    @Override
    protected void onUnregisterObserver() {
        if (observer != null) {
            observer.unregister();
        }
    }

    @Override
    public List<DeviceVM> loadInBackground() {
        Log.d(DeviceListLoader.class.getSimpleName(), "Reloading...");
        IDbContext context = Configuration.getDbContext(getContext());
        try {
            DeviceDao dao = context.getDeviceDao();
            List<Device> devices = loadDevices(dao);

            // The list is sorted in place with String.compareTo on the names, which is
            // case-sensitive, so "Zeta" sorts before "alpha" because uppercase letters come first.
            // Collections.sort is stable, so devices with equal names keep their query order.
            Collections.sort(devices, new Comparator<Device>() {
                @Override
                public int compare(Device lhs, Device rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });

            List<DeviceVM> ret = new ArrayList<>();

            for (Device device : devices) {
                ret.add(new DeviceVM(getContext(), device));
            }
            return ret;
        } finally {
            Configuration.releaseDbContext();
        }
    }

    /**
     * By default every device is returned. An override must return a list that Collections.sort
     * can modify, because the caller sorts it in place.
     */
    protected List<Device> loadDevices(DeviceDao dao) {
        return dao.queryForAll();
    }
}
