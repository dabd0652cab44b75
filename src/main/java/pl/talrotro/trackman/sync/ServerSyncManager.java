/*
 * Turns each sync request from the app into a ServerSyncService action constant plus a Bundle of
 * that service's extras, and hands both to the inherited startSync. Geofence, alert and
 * notification-setting syncs return silently when the user lacks the matching permission.
 * startGeneralSync chains six requests in a fixed order, and those permission checks may skip some
 * of them.
 */
package pl.talrotro.trackman.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;

import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.settings.AlertSettings;
import pl.talrotro.trackman.sync.dtos.RulesAcceptanceDto;
import pl.talrotro.trackman.sync.dtos.UserPermission;

public class ServerSyncManager extends AbstractSyncManager implements ISyncManager
{
	private static final String TAG = "ServerSyncManager";
	
	/**
	 * ServerSyncService.class is handed to the base class; every action and extra key used below
	 * is one of that service's constants.
	 */
	public ServerSyncManager(Context context)
	{
		super(context, ServerSyncService.class);
	}

	@Override
	public void startRegistration(String email, String imei, boolean marketing, String pass)
	{
		Log.d(TAG, "Register");
		Bundle args = new Bundle();
		args.putString(ServerSyncService.EXTRA_EMAIL, email);
		args.putString(ServerSyncService.EXTRA_IMEI, imei);
		args.putString(ServerSyncService.EXTRA_PASSWORD, pass);
		args.putBoolean(ServerSyncService.EXTRA_MARKETING, marketing);
		
		startSync(ServerSyncService.ACTION_REGISTER, args);
	}

	@Override
	public void startLogin(String email, String pass)
	{
		Log.d(TAG, "Login");
		Bundle args = new Bundle();
		args.putString(ServerSyncService.EXTRA_EMAIL, email);
		args.putString(ServerSyncService.EXTRA_PASSWORD, pass);
		
		startSync(ServerSyncService.ACTION_LOGIN, args);
	}
	
	@Override
	public void startLogout()
	{
		Log.d(TAG, "Logout");
		// Logout carries no arguments, so the overload without a Bundle is used.
		startSync(ServerSyncService.ACTION_LOGOUT);	
	}

    @Override
    public void startSessionCheck() {
        startSync(ServerSyncService.ACTION_CHECK_SESSION);
    }

    @Override
	public void startDevicesSync(boolean shouldLoadAddresses)
	{
		Log.d(TAG, "sync devices");
		Bundle args = new Bundle();
		args.putBoolean(ServerSyncService.EXTRA_SHOULD_LOAD_ADDRESSES, shouldLoadAddresses);
		
		startSync(ServerSyncService.ACTION_SYNC_DEVICES, args);		
	}
	
	@Override
	public void startDeviceCreation(String imei)
	{
		Log.d(TAG, "create device");
		Bundle args = new Bundle();
		args.putString(ServerSyncService.EXTRA_IMEI, imei);
		
		startSync(ServerSyncService.ACTION_CREATE_DEVICE, args);
	}

    @Override
    public void startDeviceUpdate(Device device, Bitmap icon) {
		Log.d(TAG, "update device");
		Bundle args = new Bundle();
		args.putSerializable(ServerSyncService.EXTRA_DEVICE, device);
		args.putParcelable(ServerSyncService.EXTRA_ICON, icon);

		startSync(ServerSyncService.ACTION_UPDATE_DEVICE, args);
    }

	@Override
	public void startDeviceDeletion(Device device)
	{
		Log.d(TAG, "delete device");
		Bundle args = new Bundle();
		args.putSerializable(ServerSyncService.EXTRA_DEVICE, device);
		
		startSync(ServerSyncService.ACTION_DELETE_DEVICE, args);
	}
	
	@Override
	public void notifyDeviceExpirationAlertShown(Set<Long> deviceIds)
	{
		Log.d(TAG, "device expiration alert shown");
		Bundle args = new Bundle();
		// Set.toArray returns Object[], so the service receives an array of boxed Long values
		// rather than a long[].
		args.putSerializable(ServerSyncService.EXTRA_DEVICE_ID_LIST, deviceIds.toArray());			
		
		startSync(ServerSyncService.ACTION_MARK_DEVICES_EXPIRATION, args);
	}
	
	@Override
	public void startGeofencesSync()
	{
        // Returns before logging or queuing anything when the user cannot read geofences.
        if (!Configuration.hasPermission(UserPermission.GEOFENCE_READ))
            return;
		Log.d(TAG, "sync geofences");
		
		startSync(ServerSyncService.ACTION_SYNC_GEOFENCES);		
	}

	@Override
	public void startGeofenceUpdate(Geofence geofence)
	{
		Log.d(TAG, "geofence update");
		Bundle args = new Bundle();
		args.putSerializable(ServerSyncService.EXTRA_GEOFENCE, geofence);
		
		startSync(ServerSyncService.ACTION_UPDATE_GEOFENCE, args);
	}

	@Override
	public void startGeofenceDelete(long id)
	{
		Log.d(TAG, "delete geofence");
		Bundle args = new Bundle();
		args.putLong(ServerSyncService.EXTRA_GEOFENCE_ID, id);
		
		startSync(ServerSyncService.ACTION_DELETE_GEOFENCE, args);
	}
	
	@Override
	public void startPositionsSync(long deviceId)
	{
		Log.d(TAG, "get positions");
		Bundle args = new Bundle();
		// Positions are requested per device here, while startPositionSync below asks for a single
		// position by its id.
		args.putLong(ServerSyncService.EXTRA_DEVICE_ID, deviceId);
		
		startSync(ServerSyncService.ACTION_SYNC_POSITIONS, args);
	}

    @Override
    public void startPositionSync(long positionId) {
        Log.d(TAG, "get position");
        Bundle args = new Bundle();
        args.putLong(ServerSyncService.EXTRA_POSITION_ID, positionId);

        startSync(ServerSyncService.ACTION_SYNC_POSITION, args);
    }

    @Override
	public void startOldPositionsClean()
	{
		Log.d(TAG, "clear too old positions");
		
		startSync(ServerSyncService.ACTION_CLEAR_TOO_OLD);
	}
	
	@Override
	public void startAlertsSync() {
        // Uses the hasPermission overload that takes a context, unlike the geofence and
        // notification checks.
        if (!Configuration.hasPermission(context, UserPermission.ALERTS_READ))
            return;
		Log.d(TAG, "sync alerts");
		
		startSync(ServerSyncService.ACTION_SYNC_ALERTS);		
	}

	@Override
	public void deleteAlert(long alertId)
	{
		Log.d(TAG, "delete alert");
		Bundle args = new Bundle();
		args.putLong(ServerSyncService.EXTRA_ALERT_ID, alertId);
		
		startSync(ServerSyncService.ACTION_DELETE_ALERT, args);
	}
	
	@Override
	public void clearAlerts(long deviceId) {
		Log.d(TAG, "clear alerts");
		Bundle args = new Bundle();
		args.putLong(ServerSyncService.EXTRA_DEVICE_ID, deviceId);
		
		startSync(ServerSyncService.ACTION_CLEAR_ALERTS, args);
	}
	
	@Override
	public void startNotificationSettingsSync()
	{
        // The same silent skip as for geofences, keyed on the notifications permission.
        if (!Configuration.hasPermission(UserPermission.NOTIFICATIONS))
            return;
		Log.d(TAG, "sync notification settings");
		
		startSync(ServerSyncService.ACTION_SYNC_ALERT_SETTINGS);
	}

	@Override
	public void startNotificationSettingsUpdate(AlertSettings settings)
	{
		Log.d(TAG, "update notification settings");
		Bundle args = new Bundle();
		args.putSerializable(ServerSyncService.EXTRA_ALERT_SETTINGS, settings);
		
		startSync(ServerSyncService.ACTION_UPDATE_ALERT_SETTINGS, args);
	}

	@Override
	public void startFcmTokenUpdate()
	{
		Log.d(TAG, "fcm token update");
		startSync(ServerSyncService.ACTION_UPDATE_FCM_TOKEN);
	}
	
	@Override
	public void startGeneralSync()
	{
		// Requests go out as devices with addresses, geofences, alerts, notification settings,
		// old-position cleanup, then BLE; the three permission-gated steps may be skipped, and the
		// other three always run.
		Log.d(TAG, "general sync");
		startDevicesSync(true);
		startGeofencesSync();
		startAlertsSync();
		startNotificationSettingsSync();
		startOldPositionsClean();
        startBleSync();
	}

    @Override
    public void startSuperStatusSync(long deviceId) {
        Log.d(TAG, "superstatus sync");
        Bundle args = new Bundle();
        args.putLong(ServerSyncService.EXTRA_DEVICE_ID, deviceId);
        startSync(ServerSyncService.ACTION_SYNC_SUPERSTATUS, args);
    }

    @Override
    public void startRulesSync(RulesAcceptanceDto rulesAcceptance) {
        Bundle args = new Bundle();
        // The rules acceptance is a Parcelable, so it is stored with putParcelable rather than
        // putSerializable.
        args.putParcelable(ServerSyncService.EXTRA_RULES_ACCEPTANCE, rulesAcceptance);
        startSync(ServerSyncService.ACTION_SYNC_RULES, args);
    }

    @Override
    public void startBleSync() {
        startSync(ServerSyncService.ACTION_SYNC_BLE);
    }
}
