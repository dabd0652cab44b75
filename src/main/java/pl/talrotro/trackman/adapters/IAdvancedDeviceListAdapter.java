/*
 * Lists what a device list adapter offers its screen: refresh calls for GPS devices, BLE devices,
 * a delete-warning count and a rate cell, click listener setters, and isEmpty. The nested
 * OnItemClickListener reports a tapped GPS device together with its row position.
 */
package pl.talrotro.trackman.adapters;

import android.view.View;

import java.util.List;

import pl.talrotro.trackman.ble.BleDeviceVM;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public interface IAdvancedDeviceListAdapter {
    void refreshGps(List<DeviceVM> devices, Long favouriteId);
    void refreshBle(List<BleDeviceVM> devices);
    void refreshDeleteWarn(int count);
    void refreshRate(boolean showRateCell);
    void setOnRateClickListener(View.OnClickListener rateClickListener);
    void setOnContactClickListener(View.OnClickListener contactClickListener);
    public boolean isEmpty();
    /**
     * The BLE listener uses the BleDeviceListAdapter callback type, which receives a device but no
     * position.
     */
    public void setOnItemClickListeners(
            final IAdvancedDeviceListAdapter.OnItemClickListener itemClickListener,
            final BleDeviceListAdapter.OnItemClickListener bleItemClickListener);
    public void setOnItemAlertClickListener(OnItemClickListener itemAlertClickListener);


    interface OnItemClickListener {
        /**
         * position is the row index in the adapter's list at bind time, and device is the DeviceVM
         * shown in that row.
         */
        void onClick(int position, DeviceVM device);
    }
}
