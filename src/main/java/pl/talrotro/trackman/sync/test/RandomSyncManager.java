/*
 * Passes sync requests to RandomSyncService instead of the server. The constructor gives
 * RandomSyncService.class to AbstractSyncManager, and each forwarding method calls its startSync
 * with an action name from ServerSyncService. Device creation, update and deletion also pass a
 * Bundle of extras. Registration, login, device, geofence, position and session-check requests are
 * forwarded. Most other requests have empty bodies and do nothing, and the super-status sync
 * throws.
 */
package pl.talrotro.trackman.sync.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.Set;

import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.settings.AlertSettings;
import pl.talrotro.trackman.sync.AbstractSyncManager;
import pl.talrotro.trackman.sync.ISyncManager;
import pl.talrotro.trackman.sync.ServerSyncService;
import pl.talrotro.trackman.sync.dtos.RulesAcceptanceDto;

/**
 * ISyncManager implementation backed by RandomSyncService, which produces random data.
 */
public class RandomSyncManager extends AbstractSyncManager implements ISyncManager {
    public RandomSyncManager(Context context) {
        super(context, RandomSyncService.class);
    }

    @Override
    public void startRegistration(String email, String imei, boolean marketing, String password) {
        // The email, IMEI, marketing flag and password are ignored; the service always reports
        // success.
        startSync(ServerSyncService.ACTION_REGISTER);
    }

    /**
     * Username and password are dropped; the service waits two seconds and then broadcasts a login
     * with no rules to accept.
     */
    @Override
    public void startLogin(String username, String password) {
        startSync(ServerSyncService.ACTION_LOGIN);
    }

    @Override
    public void startDevicesSync(boolean shouldLoadAddresses) {
        // shouldLoadAddresses is not passed on; the service's device sync gives every device a
        // random address string either way.
        startSync(ServerSyncService.ACTION_SYNC_DEVICES);
    }

    @Override
    public void startNotificationSettingsSync() {

    }

    @Override
    public void startNotificationSettingsUpdate(AlertSettings settings) {

    }

    @Override
    public void startDeviceCreation(String imei) {
        Bundle bundle = new Bundle();
        // The IMEI is sent as a string extra under EXTRA_IMEI, the key the service reads back.
        bundle.putString(ServerSyncService.EXTRA_IMEI, imei);
        startSync(ServerSyncService.ACTION_CREATE_DEVICE, bundle);
    }

    @Override
    public void startDeviceUpdate(Device device, Bitmap deviceIcon) {
        Bundle bundle = new Bundle();
        // The device goes as a Serializable and the icon as a Parcelable; the service reads only
        // the device extra.
        bundle.putSerializable(ServerSyncService.EXTRA_DEVICE, device);
        bundle.putParcelable(ServerSyncService.EXTRA_ICON, deviceIcon);
        startSync(ServerSyncService.ACTION_UPDATE_DEVICE, bundle);
    }

    @Override
    public void startDeviceDeletion(Device device) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ServerSyncService.EXTRA_DEVICE, device);
        // Only the device's id is used on the service side, to delete its row.
        startSync(ServerSyncService.ACTION_DELETE_DEVICE, bundle);
    }

    @Override
    public void startPositionSync(long positionId) {

    }

    @Override
    public void startSuperStatusSync(long deviceId) {
        // Callers get an unchecked exception here rather than a silent no-op, unlike the other
        // unsupported requests.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void startLogout() {
    }

    @Override
    public void startOldPositionsClean() {

    }

    @Override
    public void startGeofencesSync() {
        startSync(ServerSyncService.ACTION_SYNC_GEOFENCES);
    }

    @Override
    public void startGeneralSync() {
        // A general sync here means a device sync with shouldLoadAddresses set to false.
        startDevicesSync(false);
    }

    @Override
    public void startGeofenceUpdate(Geofence geofence) {

    }

    @Override
    public void startGeofenceDelete(long geofenceId) {

    }

    /**
     * deviceId is not sent; the service only broadcasts that the position sync finished.
     */
    @Override
    public void startPositionsSync(long deviceId) {
        startSync(ServerSyncService.ACTION_SYNC_POSITIONS);
    }

    @Override
    public void startSessionCheck() {
        // The service answers by granting every UserPermission and broadcasting that the session
        // was checked.
        startSync(ServerSyncService.ACTION_CHECK_SESSION);
    }

    @Override
    public void startBleSync() {

    }

    @Override
    public void startAlertsSync() {

    }

    @Override
    public void clearAlerts(long deviceId) {

    }

    @Override
    public void deleteAlert(long alertId) {

    }

    @Override
    public void startFcmTokenUpdate() {

    }

    @Override
    public void notifyDeviceExpirationAlertShown(Set<Long> expiringDevices) {

    }

    @Override
    public void startRulesSync(RulesAcceptanceDto rulesAcceptance) {

    }

}
