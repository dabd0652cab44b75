/*
 * Loads geofences into a GeofencesListVM, adding each in the order loadGeofences returns them. An
 * observer built in the constructor ties the loader to the geofence-list-changed action. By
 * default every geofence is loaded. Subclasses narrow the set by overriding loadGeofences, while
 * context handling and view-model building stay here.
 */
package pl.talrotro.trackman.loaders;

import android.content.Context;

import java.util.List;

import pl.talrotro.androidcommons.utils.CachedLoader;
import pl.talrotro.androidcommons.utils.LocalBroadcastObserver;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.daos.GeofenceDao;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.sync.ServerSyncService;
import pl.talrotro.trackman.viewmodels.GeofencesListVM;

public class GeofenceListLoader extends CachedLoader<GeofencesListVM> {
    private final LocalBroadcastObserver observer;

    public GeofenceListLoader(Context context) {
        super(context);
        observer = new LocalBroadcastObserver(this, ServerSyncService.ACTION_GEOFENCE_LIST_CHANGED);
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
    public GeofencesListVM loadInBackground() {
        IDbContext context = Configuration.getDbContext(getContext());
        try {
            GeofenceDao dao = context.getGeofenceDao();

            GeofencesListVM ret = new GeofencesListVM(getContext());

            for (Geofence geofence: loadGeofences(dao)) {
                ret.addGeofence(geofence);
            }

            return ret;
        } finally {
            Configuration.releaseDbContext();
        }
    }

    /**
     * This is called while the database context is held, between getDbContext and the release in
     * the finally, so an override runs its query on the given DAO inside that window.
     */
    protected List<Geofence> loadGeofences(GeofenceDao dao) {
        return dao.queryForAll();
    }
}
