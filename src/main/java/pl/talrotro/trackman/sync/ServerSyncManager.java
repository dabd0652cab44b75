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

/**
 * Turns each sync request into a named action plus an argument bundle and hands it to
 * ServerSyncService via startSync; the action and extra strings have to match what that service
 * reads.
 */
public class ServerSyncManager extends AbstractSyncManager implements ISyncManager
{
	private static final String TAG = "ServerSyncManager";
	
	public ServerSyncManager(Context context)
	{
		super(context, ServerSyncService.class);
	}

	@Override
	public void startRegistration(String email, String imei, boolean marketing, String pass)
	{
		Log.d(TAG, "Register");
		Bundle args = new Bundle();
		args.putString("pl.talrotro.autogts.extra.EMAIL", email);
		args.putString("pl.talrotro.autogts.extra.IMEI", imei);
		args.putString("pl.talrotro.autogts.extra.PASSWORD", pass);
		args.putBoolean("pl.talrotro.autogts.extra.MARKETING", marketing);
		
		startSync("pl.talrotro.autogts.action.REGISTER", args);
	}

	@Override
	public void startLogin(String email, String pass)
	{
		Log.d(TAG, "Login");
		Bundle args = new Bundle();
		args.putString("pl.talrotro.autogts.extra.EMAIL", email);
		args.putString("pl.talrotro.autogts.extra.PASSWORD", pass);
		
		startSync("pl.talrotro.autogts.action.LOGIN", args);
	}
	
	@Override
	public void startLogout()
	{
		Log.d(TAG, "Logout");
		startSync("pl.talrotro.autogts.action.LOGOUT");	
	}

    @Override
    public void startSessionCheck() {
        startSync("pl.talrotro.autogts.action.CHECK_SESSION");
    }

    @Override
	public void startDevicesSync(boolean shouldLoadAddresses)
	{
		Log.d(TAG, "sync devices");
		Bundle args = new Bundle();
		args.putBoolean("pl.talrotro.autogts.extra.SHOULD_LOAD_ADDRESSES", shouldLoadAddresses);
		
		startSync("pl.talrotro.autogts.action.SYNC_DEVICES", args);		
	}
	
	@Override
	public void startDeviceCreation(String imei)
	{
		Log.d(TAG, "create device");
		Bundle args = new Bundle();
		args.putString("pl.talrotro.autogts.extra.IMEI", imei);
		
		startSync("pl.talrotro.autogts.action.CREATE_DEVICE", args);
	}

    @Override
    public void startDeviceUpdate(Device device, Bitmap icon) {
		Log.d(TAG, "update device");
		Bundle args = new Bundle();
		args.putSerializable("pl.talrotro.autogts.extra.DEVICE", device);
		args.putParcelable("pl.talrotro.trackman.extra.ICON", icon);

		startSync("pl.talrotro.autogts.action.UPDATE_DEVICE", args);
    }

	@Override
	public void startDeviceDeletion(Device device)
	{
		Log.d(TAG, "delete device");
		Bundle args = new Bundle();
		args.putSerializable("pl.talrotro.autogts.extra.DEVICE", device);
		
		startSync("pl.talrotro.autogts.action.DELETE_DEVICE", args);
	}
	
	@Override
	public void notifyDeviceExpirationAlertShown(Set<Long> deviceIds)
	{
		Log.d(TAG, "device expiration alert shown");
		Bundle args = new Bundle();
		// The id set is sent as an Object array, not as the Set itself.
		args.putSerializable("pl.talrotro.autogts.extra.DEVICE_ID_LIST", deviceIds.toArray());			
		
		startSync("pl.talrotro.autogts.action.MARK_DEVICES_EXPIRATION", args);
	}
	
	@Override
	public void startGeofencesSync()
	{
        // Syncs guarded by permissions do nothing when the user lacks them, so startGeneralSync
        // may skip some steps.
        if (!Configuration.hasPermission(UserPermission.GEOFENCE_READ))
            return;
		Log.d(TAG, "sync geofences");
		
		startSync("pl.talrotro.autogts.action.SYNC_GEOFENCES");		
	}

	@Override
	public void startGeofenceUpdate(Geofence geofence)
	{
		Log.d(TAG, "geofence update");
		Bundle args = new Bundle();
		args.putSerializable("pl.talrotro.autogts.extra.GEOFENCE", geofence);
		
		startSync("pl.talrotro.autogts.action.UPDATE_GEOFENCE", args);
	}

	@Override
	public void startGeofenceDelete(long id)
	{
		Log.d(TAG, "delete geofence");
		Bundle args = new Bundle();
		args.putLong("pl.talrotro.autogts.extra.GEOFENCE_ID", id);
		
		startSync("pl.talrotro.autogts.action.DELETE_GEOFENCE", args);
	}
	
	@Override
	public void startPositionsSync(long deviceId)
	{
		Log.d(TAG, "get positions");
		Bundle args = new Bundle();
		args.putLong("pl.talrotro.autogts.extra.DEVICE_ID", deviceId);
		
		startSync("pl.talrotro.autogts.action.SYNC_POSITIONS", args);
	}

    @Override
    public void startPositionSync(long positionId) {
        Log.d(TAG, "get position");
        Bundle args = new Bundle();
        args.putLong("pl.talrotro.autogts.extra.POSITION_ID", positionId);

        startSync("pl.talrotro.autogts.action.SYNC_POSITION", args);
    }

    @Override
	public void startOldPositionsClean()
	{
		Log.d(TAG, "clear too old positions");
		
		startSync("pl.talrotro.autogts.action.CLEAR_TOO_OLD");
	}
	
	@Override
	public void startAlertsSync() {
        // This check passes the context, unlike the geofence and notification checks.
        if (!Configuration.hasPermission(context, UserPermission.ALERTS_READ))
            return;
		Log.d(TAG, "sync alerts");
		
		startSync("pl.talrotro.autogts.action.SYNC_ALERTS");		
	}

	@Override
	public void deleteAlert(long alertId)
	{
		Log.d(TAG, "delete alert");
		Bundle args = new Bundle();
		args.putLong("pl.talrotro.autogts.extra.ALERT_ID", alertId);
		
		startSync("pl.talrotro.autogts.action.DELETE_ALERT", args);
	}
	
	@Override
	public void clearAlerts(long deviceId) {
		Log.d(TAG, "clear alerts");
		Bundle args = new Bundle();
		args.putLong("pl.talrotro.autogts.extra.DEVICE_ID", deviceId);
		
		startSync("pl.talrotro.autogts.action.CLEAR_ALERTS", args);
	}
	
	@Override
	public void startNotificationSettingsSync()
	{
        if (!Configuration.hasPermission(UserPermission.NOTIFICATIONS))
            return;
		Log.d(TAG, "sync notification settings");
		
		startSync("pl.talrotro.autogts.action.SYNC_ALERT_SETTINGS");
	}

	@Override
	public void startNotificationSettingsUpdate(AlertSettings settings)
	{
		Log.d(TAG, "update notification settings");
		Bundle args = new Bundle();
		args.putSerializable("pl.talrotro.autogts.extra.ALERT_SETTINGS", settings);
		
		startSync("pl.talrotro.autogts.action.UPDATE_ALERT_SETTINGS", args);
	}

	@Override
	public void startFcmTokenUpdate()
	{
		Log.d(TAG, "fcm token update");
		// Unlike the other actions this one uses the "actions" prefix; the receiver must use the
		// same string.
		startSync("pl.talrotro.autogts.actions.UPDATE_FCM_TOKEN");
	}
	
	@Override
	public void startGeneralSync()
	{
		// Each step queues its own request; the permission-guarded ones may be skipped without
		// notice.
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
        args.putLong("pl.talrotro.autogts.extra.DEVICE_ID", deviceId);
        startSync("pl.talrotro.trackman.actions.SYNC_SUPERSTATUS", args);
    }

    @Override
    public void startRulesSync(RulesAcceptanceDto rulesAcceptance) {
        Bundle args = new Bundle();
        args.putParcelable("pl.talrotro.trackman.extra.RULES_ACCEPTANCE", rulesAcceptance);
        startSync("pl.talrotro.trackman.actions.SYNC_RULES", args);
    }

    @Override
    public void startBleSync() {
        startSync("pl.talrotro.trackman.actions.SYNC_BLE");
    }
}
