/*
 * Starts background sync operations. Each method only starts work and returns nothing, so outcomes
 * reach callers by other routes, such as the local broadcast ApiSessionManager waits for after
 * startFcmTokenUpdate. Most operations take ids or model objects, and startDeviceUpdate pairs a
 * Device with a Bitmap icon.
 */
package pl.talrotro.trackman.sync;

import android.graphics.Bitmap;

import java.util.Set;

import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.settings.AlertSettings;
import pl.talrotro.trackman.sync.dtos.RulesAcceptanceDto;

public interface ISyncManager {

    void startSessionCheck();

    void startLogin(String login, String password);

    void startLogout();

    void startRegistration(String email, String imei, boolean marketing, String password);

    /**
     * shouldLoadAddresses also looks up the address of each device's last position that has none.
     */
    void startDevicesSync(boolean shouldLoadAddresses);

    void startAlertsSync();

    void startDeviceCreation(String imei);

    void startDeviceUpdate(Device device, Bitmap icon);

    void startDeviceDeletion(Device device);

    void startPositionsSync(long trackmanId);

    void startPositionSync(long id);

    void startGeofencesSync();

    void startGeofenceDelete(long id);

    void startGeofenceUpdate(Geofence geofence);

    void startNotificationSettingsSync();

    void startNotificationSettingsUpdate(AlertSettings alertSettings);

    void startFcmTokenUpdate();

    void startOldPositionsClean();

    void startRulesSync(RulesAcceptanceDto rules);

    void startGeneralSync();

    void startBleSync();

    void deleteAlert(long id);

    /**
     * Takes a Set, so each device id is reported once however often it was added.
     */
    void notifyDeviceExpirationAlertShown(Set<Long> deviceIds);

    void clearAlerts(long trackmanId);

    void startSuperStatusSync(long deviceId);
}
