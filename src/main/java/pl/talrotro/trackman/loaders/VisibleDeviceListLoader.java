/*
 * Narrows DeviceListLoader to visible devices. It keeps the parent's name sorting, view-model
 * wrapping and optional observer.
 */
package pl.talrotro.trackman.loaders;

import android.content.Context;

import java.util.List;

import pl.talrotro.trackman.db.daos.DeviceDao;
import pl.talrotro.trackman.db.model.Device;

public class VisibleDeviceListLoader extends DeviceListLoader {
    public VisibleDeviceListLoader(Context context) {
        super(context);
    }

    public VisibleDeviceListLoader(Context context, boolean registerObserver) {
        super(context, registerObserver);
    }

    /**
     * Only the query changes here; the parent's load still sorts the returned list in place.
     */
    @Override
    protected List<Device> loadDevices(DeviceDao dao) {
        return dao.queryForVisible();
    }
}
