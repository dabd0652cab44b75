/*
 * Lists the stored BleDevice records that the DAO treats as visible for the current user. Each one
 * is paired with whatever BleService.getActiveDevice returns for it, so the view model carries
 * both. The observer is tied to BleService's list-changed action and is built once in the
 * constructor.
 */
package pl.talrotro.trackman.loaders;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import pl.talrotro.androidcommons.utils.CachedLoader;
import pl.talrotro.androidcommons.utils.LocalBroadcastObserver;
import pl.talrotro.trackman.ble.BleDeviceVM;
import pl.talrotro.trackman.ble.BleService;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.daos.BleDeviceDao;
import pl.talrotro.trackman.db.model.BleDevice;

public class BleListLoader extends CachedLoader<List<BleDeviceVM>> {
    private LocalBroadcastObserver observer;

    public BleListLoader(Context context) {
        super(context);
        observer = new LocalBroadcastObserver(this,
                BleService.ACTION_BLE_LIST_CHANGED);
    }

    @Nullable
    @Override
    public List<BleDeviceVM> loadInBackground() {
        try {
            BleDeviceDao dao = Configuration.getDbContext(getContext()).getBleDeviceDao();
            // The user id from preferences is set on the DAO before queryForVisible runs. This way
            // the query uses the current user's id rather than whatever id the DAO held from an
            // earlier call.
            dao.setUserId(Configuration.getPrefs(getContext()).getUserId());
            List<BleDevice> devs = dao.queryForVisible();
            List<BleDeviceVM> ret = new ArrayList<>();
            for (BleDevice dev: devs) {
                ret.add(new BleDeviceVM(dev, BleService.getActiveDevice(dev)));
            }
            return ret;
        } finally {
            Configuration.releaseDbContext();
        }
    }

    @Override
    protected void onRegisterObserver() {
        observer.register();
    }

    @Override
    protected void onUnregisterObserver() {
        observer.unregister();
    }
}
