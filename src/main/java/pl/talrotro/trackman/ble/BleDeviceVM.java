/*
 * Pairs a stored tag record with its live connection, which may be null, for showing and
 * controlling the tag. Id, name and address come from the record; readiness, beeping, the
 * alarm-finished listener and distance calls go to the connection and are skipped, or report
 * false, when it is null.
 */
package pl.talrotro.trackman.ble;

import pl.talrotro.trackman.db.model.BleDevice;

public class BleDeviceVM {
    private BleDevice device;
    private ITrackDevice callback;

    public BleDeviceVM(BleDevice device, ITrackDevice callback) {
        this.device = device;
        this.callback = callback;
    }

    public long getId() { return device.getId(); }

    public String getName() { return device.getName(); }

    public String getAddress() { return device.getAddress(); }

    public boolean isReady() { return callback != null && callback.isReady(); }

    public void setAlarmFinishedListener(ITrackDevice.OnAlarmFinishedListener listener) {
        if (callback != null)
            callback.setOnAlarmFinishedListener(listener);
    }

    /**
     * A missing connection does not beep; changeBeepState is reached only when ready or beeping.
     */
    public boolean isBeeping() {
        return callback != null && callback.isBeeping();
    }

    public void changeBeepState() {
        // Toggles by sending the opposite of the current state, so a beeping tag is silenced and a
        // silent one starts beeping.
        boolean beep = !callback.isBeeping();
        callback.changeAlarmStatus(beep);
    }

    public void startMeasuringDistance(ITrackDevice.OnDistanceMeasuredListener listener) {
        if (callback != null)
            callback.startMeasuringDistance(listener);
    }

    public void stopMeasuringDistance() {
        if (callback != null)
            callback.stopMeasuringDistance();
    }

    /**
     * Replaces only the record and keeps the connection, so edited details show without
     * reconnecting.
     */
    public void update(BleDevice dev) {
        device = dev;
    }

    public BleDevice toDbModel() { return device; }
}
