/*
 * Loads the device marked as favourite in preferences and wraps it in a DeviceVM. It returns null
 * either when no favourite id is set or when the stored id no longer matches a device. Both
 * observer hooks are empty, so no broadcast is tied to this loader.
 */
package pl.talrotro.trackman.loaders;

import android.content.Context;

import pl.talrotro.androidcommons.utils.CachedLoader;
import pl.talrotro.androidcommons.utils.IObserver;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.daos.DeviceDao;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public class FavouriteLoader extends CachedLoader<DeviceVM> {
    private IObserver observer;

    public FavouriteLoader(Context context) {
        super(context);
    }

    @Override
    public DeviceVM loadInBackground() {
        Long id = getFavouriteDeviceId();
        // The id is checked before the database context is taken, so when no favourite is set the
        // load never acquires or releases a context.
        if (id == null)
            return null;

        IDbContext context = Configuration.getDbContext(getContext());
        try {
            DeviceDao dao = context.getDeviceDao();
            Device dev = dao.queryForId(id);
            if (dev == null) return null;
            return new DeviceVM(getContext(), dev);
        } finally {
            Configuration.releaseDbContext();
        }
    }

    private Long getFavouriteDeviceId() {
        return Configuration.getPrefs(getContext()).getFavouriteDeviceId();
    }

    @Override
    protected void onRegisterObserver() {
    }

    @Override
    protected void onUnregisterObserver() {
    }
}
