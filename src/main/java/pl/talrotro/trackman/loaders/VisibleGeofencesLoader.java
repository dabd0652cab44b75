/*
 * Narrows GeofenceListLoader to visible geofences. The parent's observer, context handling and
 * view-model building still apply.
 */
package pl.talrotro.trackman.loaders;

import android.content.Context;

import java.util.List;

import pl.talrotro.trackman.db.daos.GeofenceDao;
import pl.talrotro.trackman.db.model.Geofence;

public class VisibleGeofencesLoader extends GeofenceListLoader {
    public VisibleGeofencesLoader(Context context) {
        super(context);
    }

    @Override
    protected List<Geofence> loadGeofences(GeofenceDao dao) {
        return dao.queryForVisible();
    }
}
