/*
 * Builds the map view model holding each visible device's last known position. Each load creates a
 * new LatestPositionsVM with the marker factory. It then adds one entry per visible device, using
 * the position stored on the device itself, so no separate position query is made. The observer is
 * tied only to the device-list-changed action.
 */
package pl.talrotro.trackman.loaders;

import android.content.Context;

import java.util.List;

import pl.talrotro.androidcommons.utils.CachedLoader;
import pl.talrotro.androidcommons.utils.IObserver;
import pl.talrotro.androidcommons.utils.LocalBroadcastObserver;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.daos.DeviceDao;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.sync.ISyncManager;
import pl.talrotro.trackman.sync.ServerSyncService;
import pl.talrotro.trackman.utils.map.IMarkerFactory;
import pl.talrotro.trackman.utils.map.MapMarker;
import pl.talrotro.trackman.viewmodels.LatestPositionsVM;

public class LatestPositionsLoader extends CachedLoader<LatestPositionsVM> {
    private final IMarkerFactory markerFactory;
    private LatestPositionsVM positionsVM;
    private final ISyncManager syncManager;
    private final IObserver observer;

    public LatestPositionsLoader(Context context) {
        // When no factory is given, each device gets a plain MapMarker built from the device
        // alone.
        this(context, new IMarkerFactory() {
            @Override
            public MapMarker create(Device device) {
                return new MapMarker(device);
            }
        });
    }

    public LatestPositionsLoader(Context context, IMarkerFactory markerFactory) {
        super(context);
        this.markerFactory = markerFactory;
        syncManager = Configuration.getSyncManager(getContext());
        observer = new LocalBroadcastObserver(this,
                ServerSyncService.ACTION_DEVICE_LIST_CHANGED);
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
    public LatestPositionsVM loadInBackground() {
        IDbContext context = Configuration.getDbContext(getContext());
        try {
            DeviceDao dao = context.getDeviceDao();
            // This field is replaced on every load, so it holds only the latest result. It is
            // assigned inside the try and returned after the finally has released the context.
            positionsVM = new LatestPositionsVM(getContext(), markerFactory);

            List<Device> devices = dao.queryForVisible();

            for (Device device : devices) {
                positionsVM.addPosition(device, device.getLastPosition());
            }
        } finally {
            Configuration.releaseDbContext();
        }
        return positionsVM;
    }
}
