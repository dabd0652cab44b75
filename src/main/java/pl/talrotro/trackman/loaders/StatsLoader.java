/*
 * Builds statistics for one device over a time range. Each load re-reads the device by id, has the
 * supplied factory create the IStatsVM, and feeds it every archived position between start and end
 * in query order. The database helper comes from ORMLite's OpenHelperManager rather than
 * Configuration, and each getHelper is paired with releaseHelper in the finally. The observer is
 * tied to position-list changes.
 */
package pl.talrotro.trackman.loaders;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Date;

import pl.talrotro.androidcommons.utils.CachedLoader;
import pl.talrotro.androidcommons.utils.LocalBroadcastObserver;
import pl.talrotro.trackman.db.OrmHelper;
import pl.talrotro.trackman.db.daos.DeviceDao;
import pl.talrotro.trackman.db.daos.PositionDao;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Position;
import pl.talrotro.trackman.sync.ServerSyncService;
import pl.talrotro.trackman.viewmodels.IStatsVM;

public class StatsLoader extends CachedLoader<IStatsVM> {
    private final LocalBroadcastObserver observer;
    private final StatsVMFactory factory;
    /**
     * This field is not final because loadInBackground overwrites it with the device it has just
     * read.
     */
    private Device device;
    private Date startTime;
    private Date endTime;

    public StatsLoader(Context context, Device device, Date start, Date end, StatsVMFactory factory) {
        super(context);
        observer = new LocalBroadcastObserver(this, ServerSyncService.ACTION_POSITION_LIST_CHANGED);
        this.device = device;
        startTime = start;
        endTime = end;
        this.factory = factory;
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
    public IStatsVM loadInBackground() {
        // This check covers a null device passed to the constructor as well as one cleared by an
        // earlier load. No helper is acquired in either case.
        if (device == null)
            return null;

        OrmHelper helper = OpenHelperManager.getHelper(getContext(), OrmHelper.class);
        DeviceDao deviceDao = helper.getDeviceDao();
        PositionDao positionDao = helper.getPositionDao();
        try {
            // The device is re-read so the statistics use stored data. If it has been deleted,
            // device becomes null and this load and the next return null.
            device = deviceDao.queryForId(device.getId());
            if (device == null)
                return null;
            IStatsVM ret = factory.create(getContext(), device);
            for (Position pos : positionDao.queryForAllArchivePositions(device.getId(), startTime, endTime)) {
                ret.addPosition(pos);
            }
            return ret;
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * The caller supplies the factory. create receives the device re-read from the database, not
     * the instance passed to the constructor.
     */
    public interface StatsVMFactory {
        IStatsVM create(Context context, Device device);
    }
}
