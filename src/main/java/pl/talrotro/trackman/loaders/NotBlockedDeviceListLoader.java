/*
 * Narrows DeviceListLoader to devices that are not blocked. It keeps the parent's name sorting,
 * view-model wrapping and optional observer.
 */
package pl.talrotro.trackman.loaders;

import android.content.Context;

import java.util.List;

import pl.talrotro.trackman.db.daos.DeviceDao;
import pl.talrotro.trackman.db.model.Device;

public class NotBlockedDeviceListLoader extends DeviceListLoader {

    public NotBlockedDeviceListLoader(Context context) {
        super(context);
    }

    public NotBlockedDeviceListLoader(Context context, boolean registerObserver) {
        super(context, registerObserver);
    }

    /**
     * Only the query changes here; the parent's load still sorts and wraps the result.
     */
    @Override
    protected List<Device> loadDevices(DeviceDao dao) {
        return dao.queryForNotBlocked();
    }
}
