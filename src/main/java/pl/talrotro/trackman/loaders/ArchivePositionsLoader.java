/*
 * Loads the stored track of one device between two dates for archive display. Each load queries
 * positions for the device in the from–to range, reads the device itself, and passes both to
 * ArchivePositionsVM together with the marker factory and the following flag. All query inputs are
 * fixed at construction, so another range needs a new loader. The observer is created once and
 * tied to position-list changes.
 */
package pl.talrotro.trackman.loaders;

import android.content.Context;

import java.util.Date;
import java.util.List;

import pl.talrotro.androidcommons.utils.CachedLoader;
import pl.talrotro.androidcommons.utils.IObserver;
import pl.talrotro.androidcommons.utils.LocalBroadcastObserver;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.daos.DeviceDao;
import pl.talrotro.trackman.db.daos.PositionDao;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Position;
import pl.talrotro.trackman.sync.ServerSyncService;
import pl.talrotro.trackman.utils.map.IMarkerFactory;
import pl.talrotro.trackman.viewmodels.ArchivePositionsVM;

public class ArchivePositionsLoader extends CachedLoader<ArchivePositionsVM> {

    private final long deviceId;
    private final Date from;
    private final Date to;
    private final boolean following;
    private final IObserver observer;
    private final IMarkerFactory markerFactory;

    public ArchivePositionsLoader(Context context, long deviceId, Date from, Date to, boolean following, IMarkerFactory markerFactory) {
        super(context);

        this.deviceId = deviceId;
        this.from = from;
        this.to = to;
        this.following = following;
        this.observer = new LocalBroadcastObserver(this,
                ServerSyncService.ACTION_POSITION_LIST_CHANGED);
        this.markerFactory = markerFactory;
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
    public ArchivePositionsVM loadInBackground() {
        // The context is taken before the try, so the finally only ever releases a context that
        // was acquired. The return inside the try still runs that release before the result leaves
        // the method.
        IDbContext dbContext = Configuration.getDbContext(getContext());
        try {
            PositionDao positionDao = dbContext.getPositionDao();
            DeviceDao deviceDao = dbContext.getDeviceDao();
            List<Position> positions = positionDao.queryForArchivePositions(deviceId, from, to);
            // The device is read after the positions. Any null from queryForId is passed to the
            // view model unchanged.
            Device device = deviceDao.queryForId(deviceId);
            return new ArchivePositionsVM(getContext(), device, positions, markerFactory, following);
        } finally {
            Configuration.releaseDbContext();
        }
    }

}
