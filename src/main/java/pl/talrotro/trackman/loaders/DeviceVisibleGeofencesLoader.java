/*
 * Loads the geofences linked to one device into a GeofencesListVM, adding them one by one in query
 * order. It registers no observer, so no broadcast is tied to this loader.
 */
package pl.talrotro.trackman.loaders;

import android.content.Context;

import pl.talrotro.androidcommons.utils.CachedLoader;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.daos.GeofenceDao;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.viewmodels.GeofencesListVM;

public class DeviceVisibleGeofencesLoader extends CachedLoader<GeofencesListVM> {
    private final long deviceId;

    public DeviceVisibleGeofencesLoader(Context context, long deviceId) {
        super(context);
        this.deviceId = deviceId;
    }

    /**
     * This hook is empty because this loader has nothing to register or unregister.
     */
    @Override
    protected void onRegisterObserver() {

    }

    @Override
    protected void onUnregisterObserver() {

    }

    @Override
    public GeofencesListVM loadInBackground() {
        // The finally releases the context even if queryByDeviceId or addGeofence throws partway
        // through the loop.
        IDbContext context = Configuration.getDbContext(getContext());
        try {
            GeofenceDao dao = context.getGeofenceDao();

            GeofencesListVM ret = new GeofencesListVM(getContext());

            for (Geofence geofence: dao.queryByDeviceId(deviceId)) {
                ret.addGeofence(geofence);
            }

            return ret;
        } finally {
            Configuration.releaseDbContext();
        }
    }
}
