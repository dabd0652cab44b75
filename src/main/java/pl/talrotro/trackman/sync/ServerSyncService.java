/*
 * Runs the app's server synchronisation as an IntentService. Each incoming intent names an action,
 * and onHandleIntent dispatches it to one handler. The handler calls the API client, writes any
 * result into the local database or preferences, and reports back with a local broadcast. Several
 * handlers read a value set inside their ApiResponseHandler callback straight after the client
 * call returns, so they rely on the client running the callback before its method returns.
 * IntentService handles intents one at a time on its worker thread, so the DAOs, API client and
 * table updaters created in onCreate are shared by every handler.
 */
package pl.talrotro.trackman.sync;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.daos.AlertDao;
import pl.talrotro.trackman.db.daos.BleDeviceDao;
import pl.talrotro.trackman.db.daos.DeviceDao;
import pl.talrotro.trackman.db.daos.DeviceIconDao;
import pl.talrotro.trackman.db.daos.GeofenceDao;
import pl.talrotro.trackman.db.daos.PositionDao;
import pl.talrotro.trackman.db.daos.SynchronizationDao;
import pl.talrotro.trackman.db.model.Alert;
import pl.talrotro.trackman.db.model.BleDevice;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.DeviceIcon;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.db.model.Position;
import pl.talrotro.trackman.settings.AlertSettings;
import pl.talrotro.trackman.sync.dtos.AddDeviceDto;
import pl.talrotro.trackman.sync.dtos.AlertDto;
import pl.talrotro.trackman.sync.dtos.BleDeviceDto;
import pl.talrotro.trackman.sync.dtos.DeviceDto;
import pl.talrotro.trackman.sync.dtos.EditDeviceDto;
import pl.talrotro.trackman.sync.dtos.ErrorDto;
import pl.talrotro.trackman.sync.dtos.GeoFenceDto;
import pl.talrotro.trackman.sync.dtos.ListDto;
import pl.talrotro.trackman.sync.dtos.NotificationSettingsDto;
import pl.talrotro.trackman.sync.dtos.PositionDto;
import pl.talrotro.trackman.sync.dtos.RegisterUserDto;
import pl.talrotro.trackman.sync.dtos.RulesAcceptanceDto;
import pl.talrotro.trackman.sync.dtos.RulesDto;
import pl.talrotro.trackman.sync.dtos.UserDto;

public class ServerSyncService extends IntentService {
	/**
	 * Actions accepted by onHandleIntent; each selects one handler below and is read together with
	 * the matching EXTRA_ keys.
	 */
	public static final String ACTION_LOGIN = "pl.talrotro.autogts.action.LOGIN";
	public static final String ACTION_LOGOUT = "pl.talrotro.autogts.action.LOGOUT";
	public static final String ACTION_CHECK_SESSION = "pl.talrotro.autogts.action.CHECK_SESSION";

	public static final String ACTION_REGISTER = "pl.talrotro.autogts.action.REGISTER";

	public static final String ACTION_SYNC_DEVICES = "pl.talrotro.autogts.action.SYNC_DEVICES";
	public static final String ACTION_CREATE_DEVICE = "pl.talrotro.autogts.action.CREATE_DEVICE";
	public static final String ACTION_UPDATE_DEVICE = "pl.talrotro.autogts.action.UPDATE_DEVICE";
	public static final String ACTION_DELETE_DEVICE = "pl.talrotro.autogts.action.DELETE_DEVICE";
	public static final String ACTION_MARK_DEVICES_EXPIRATION = "pl.talrotro.autogts.action.MARK_DEVICES_EXPIRATION";

	public static final String ACTION_SYNC_GEOFENCES = "pl.talrotro.autogts.action.SYNC_GEOFENCES";
	public static final String ACTION_UPDATE_GEOFENCE = "pl.talrotro.autogts.action.UPDATE_GEOFENCE";
	public static final String ACTION_DELETE_GEOFENCE = "pl.talrotro.autogts.action.DELETE_GEOFENCE";

	public static final String ACTION_SYNC_POSITIONS = "pl.talrotro.autogts.action.SYNC_POSITIONS";
	public static final String ACTION_SYNC_POSITION = "pl.talrotro.autogts.action.SYNC_POSITION";
	public static final String ACTION_SYNC_SUPERSTATUS = "pl.talrotro.trackman.actions.SYNC_SUPERSTATUS";

	public static final String ACTION_SYNC_ALERTS = "pl.talrotro.autogts.action.SYNC_ALERTS";
	public static final String ACTION_DELETE_ALERT = "pl.talrotro.autogts.action.DELETE_ALERT";
	public static final String ACTION_CLEAR_ALERTS = "pl.talrotro.autogts.action.CLEAR_ALERTS";
	public static final String ACTION_CLEAR_TOO_OLD = "pl.talrotro.autogts.action.CLEAR_TOO_OLD";

	public static final String ACTION_SYNC_ALERT_SETTINGS = "pl.talrotro.autogts.action.SYNC_ALERT_SETTINGS";
	public static final String ACTION_UPDATE_ALERT_SETTINGS = "pl.talrotro.autogts.action.UPDATE_ALERT_SETTINGS";
	public static final String ACTION_UPDATE_FCM_TOKEN = "pl.talrotro.autogts.actions.UPDATE_FCM_TOKEN";
	public static final String ACTION_SYNC_RULES = "pl.talrotro.trackman.actions.SYNC_RULES";
	public static final String ACTION_SYNC_BLE = "pl.talrotro.trackman.actions.SYNC_BLE";
	/**
	 * Extra keys used both for incoming request data and for the result broadcasts.
	 */
	public static final String EXTRA_EMAIL = "pl.talrotro.autogts.extra.EMAIL";
	public static final String EXTRA_PASSWORD = "pl.talrotro.autogts.extra.PASSWORD";
	public static final String EXTRA_IMEI = "pl.talrotro.autogts.extra.IMEI";
	public static final String EXTRA_MARKETING = "pl.talrotro.autogts.extra.MARKETING";
	public static final String EXTRA_DEVICE = "pl.talrotro.autogts.extra.DEVICE";
	public static final String EXTRA_DEVICE_ID = "pl.talrotro.autogts.extra.DEVICE_ID";
	public static final String EXTRA_GEOFENCE = "pl.talrotro.autogts.extra.GEOFENCE";
	public static final String EXTRA_GEOFENCE_ID = "pl.talrotro.autogts.extra.GEOFENCE_ID";
	public static final String EXTRA_SHOULD_LOAD_ADDRESSES = "pl.talrotro.autogts.extra.SHOULD_LOAD_ADDRESSES";
	public static final String EXTRA_ALERT_ID = "pl.talrotro.autogts.extra.ALERT_ID";
	public static final String EXTRA_ALERT_LIST = "pl.talrotro.autogts.extra.ALERT_LIST";
	public static final String EXTRA_POSITION_ID = "pl.talrotro.autogts.extra.POSITION_ID";
	public static final String EXTRA_SUCCESS = "pl.talrotro.autogts.extra.SUCCESS";
	public static final String EXTRA_ERROR_INFO = "pl.talrotro.autogts.extra.ERROR_INFO";
	public static final String EXTRA_DEVICE_ID_LIST = "pl.talrotro.autogts.extra.DEVICE_ID_LIST";
	public static final String EXTRA_ALERT_SETTINGS = "pl.talrotro.autogts.extra.ALERT_SETTINGS";
	public static final String EXTRA_RULES_ACCEPTANCE = "pl.talrotro.trackman.extra.RULES_ACCEPTANCE";
	public static final String EXTRA_ICON = "pl.talrotro.trackman.extra.ICON";
	public static final String EXTRA_UNACCEPTED_ACTIVE_RULES = "pl.talrotro.trackman.extra.UNACCEPTED_ACTIVE_RULES";
	public static final String EXTRA_UNACCEPTED_FUTURE_RULES = "pl.talrotro.trackman.extra.UNACCEPTED_FUTURE_RULES";
	/**
	 * Actions of the local broadcasts this service sends to report results; receivers register for
	 * them through LocalBroadcastManager.
	 */
	public static final String ACTION_SESSION_CHECKED = "pl.talrotro.autogts.action.SESSION_CHECKED";
	public static final String ACTION_LOGGED_OUT = "pl.talrotro.autogts.action.UNAUTHORIZED";
	public static final String ACTION_REGISTRATION_RESULT = "pl.talrotro.autogts.action.REGISTRATION_RESULT";
	public static final String ACTION_DEVICE_LIST_CHANGED = "pl.talrotro.autogts.action.DEVICE_LIST_CHANGED";
	public static final String ACTION_DEVICE_LIST_UNCHANGED = "pl.talrotro.autogts.action.DEVICE_LIST_UNCHANGED";
	public static final String ACTION_GEOFENCE_LIST_CHANGED = "pl.talrotro.autogts.action.GEOFENCE_LIST_CHANGED";
	public static final String ACTION_DEVICE_CREATED = "pl.talrotro.autogts.action.DEVICE_CREATED";
	public static final String ACTION_ERROR_OCCURRED = "pl.talrotro.autogts.action.ERROR_OCCURRED";
	public static final String ACTION_POSITION_LIST_CHANGED = "pl.talrotro.autogts.action.POSITION_LIST_CHANGED";
	public static final String ACTION_ALERT_LIST_CHANGED = "pl.talrotro.autogts.action.ALERT_LIST_CHANGED";
	public static final String ACTION_LOGGED_IN = "pl.talrotro.autogts.action.LOGGED_IN";
	public static final String ACTION_FCM_TOKEN_SENT = "pl.talrotro.autogts.action.FCM_TOKEN_SAVED";
	public static final String ACTION_RULES_ACCEPTED = "pl.talrotro.trackman.action.RULES_ACCEPTED";
	public static final String ACTION_POSITION_SYNC_FINISHED = "pl.talrotro.trackman.action.POSITION_SYNC_FINISHED";
	public static final String ACTION_SUPERSTATUS_SYNCED = "pl.talrotro.trackman.actions.SUPERSTATUS_CHANGED";

	/**
	 * Database context taken from Configuration in onCreate and shared by all handlers; their DAOs
	 * are looked up on each call.
	 */
	private IDbContext dbHelper;
	/**
	 * Fills in missing addresses of devices' last positions during a device sync that asks for
	 * them.
	 */
	private ReverseGeocoder reverseGeocoder;
	/**
	 * Merges server device lists into the device table; its resolver can fetch a single device by
	 * id from the server.
	 */
	private TableUpdater<Device, DeviceDto> deviceUpdater;
	/**
	 * Merges server geofence lists into the geofence table; unlike the device updater, it is built
	 * without a resolver.
	 */
	private TableUpdater<Geofence, GeoFenceDto> geofenceUpdater;
	private IApiClient apiClient;
	/**
	 * All result notifications go through this app-local broadcast manager.
	 */
	private LocalBroadcastManager broadcastManager;

	public ServerSyncService() {
		super("ServerSyncService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
		// dbHelper must be set before the API client and the updaters, because they are built from
		// its DAOs; the device resolver also uses apiClient.
		dbHelper = Configuration.getDbContext(this);
		reverseGeocoder = new ReverseGeocoder(this);
		apiClient = Configuration.createApiClient(this, dbHelper.getSynchronizationDao());
		deviceUpdater = new TableUpdater<>(dbHelper.getDeviceDao(), new Resolver<DeviceDto>() {
			@Override
			public DeviceDto resolve(long id) {
				// The Result holder lets the anonymous callback hand back the device. getResult is
				// read right after getDevice returns, so this works only if the callback has
				// already run by then.
				final Resolver.Result<DeviceDto, Void> result = new Resolver.Result<>();
				apiClient.getDevice(id, new ApiResponseHandler<DeviceDto>(ServerSyncService.this) {
					@Override
					public void onSuccess(DeviceDto device) {
						result.setResult(device);
					}
				});
				return result.getResult();
			}
		}, new Transformer<DeviceDto, Device>() {
			@Override
			public Device transform(DeviceDto dto) {
				return Device.fromDto(dto);
			}
		});
		geofenceUpdater = new TableUpdater<>(dbHelper.getGeofenceDao(), null, new Transformer<GeoFenceDto, Geofence>() {
			@Override
			public Geofence transform(GeoFenceDto dto) {
				return Geofence.fromDto(dto);
			}
		});
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		// An action that matches no branch falls through every test and does nothing.
		final String action = intent.getAction();
		if (ACTION_LOGIN.equals(action)) {
			final String email = intent.getStringExtra(EXTRA_EMAIL);
			final String password = intent.getStringExtra(EXTRA_PASSWORD);
			handleActionLogin(email, password);
		} else if (ACTION_REGISTER.equals(action)) {
			final String email = intent.getStringExtra(EXTRA_EMAIL);
			final String imei = intent.getStringExtra(EXTRA_IMEI);
			final String password = intent.getStringExtra(EXTRA_PASSWORD);
			final boolean marketing = intent.getBooleanExtra(EXTRA_MARKETING, false);
			handleActionRegister(email, imei, marketing, password);
		} else if (ACTION_CHECK_SESSION.equals(action)) {
			handleActionCheckSession();
		} else if (ACTION_SYNC_DEVICES.equals(action)) {
			final boolean loadAddresses = intent.getBooleanExtra(EXTRA_SHOULD_LOAD_ADDRESSES, false);
			handleActionSyncDevices(loadAddresses);
		} else if (ACTION_UPDATE_DEVICE.equals(action)) {
			// The extra is cast to Device, so the sender must put a Device under EXTRA_DEVICE. The
			// icon extra may be absent, and then the icon upload is skipped.
			final Device device = (Device)intent.getSerializableExtra(EXTRA_DEVICE);
			final Bitmap icon = intent.getParcelableExtra(EXTRA_ICON);
			handleActionUpdateDevice(device, icon);
		} else if (ACTION_CREATE_DEVICE.equals(action)) {
			final String imei = intent.getStringExtra(EXTRA_IMEI);
			handleActionCreateDevice(imei);
		} else if (ACTION_DELETE_DEVICE.equals(action)) {
			final Device device = (Device)intent.getSerializableExtra(EXTRA_DEVICE);
			handleActionDeleteDevice(device);
		} else if (ACTION_SYNC_GEOFENCES.equals(action)) {
			handleActionSyncGeofences();
		} else if (ACTION_SYNC_POSITIONS.equals(action)) {
			// Missing id extras default to -1, which the handlers pass on unchanged; only the
			// positions sync checks for an unknown device.
			final long deviceId = intent.getLongExtra(EXTRA_DEVICE_ID, -1l);
			handleActionSyncPositions(deviceId);
		} else if (ACTION_UPDATE_GEOFENCE.equals(action)) {
			final Geofence geofence = (Geofence)intent.getSerializableExtra(EXTRA_GEOFENCE);
			handleActionUpdateGeofence(geofence);
		} else if (ACTION_DELETE_GEOFENCE.equals(action)) {
			final long id = intent.getLongExtra(EXTRA_GEOFENCE_ID, -1l);
			handleActionDeleteGeofence(id);
		} else if (ACTION_SYNC_ALERTS.equals(action)) {
			handleActionSyncAlerts();
		} else if (ACTION_SYNC_POSITION.equals(action)) {
			final long positionId = intent.getLongExtra(EXTRA_POSITION_ID, -1l);
			handleActionSyncPosition(positionId);
		} else if (ACTION_DELETE_ALERT.equals(action)) {
			final long alertId = intent.getLongExtra(EXTRA_ALERT_ID, -1l);
			handleActionDeleteAlert(alertId);
		} else if (ACTION_CLEAR_ALERTS.equals(action)) {
			final long deviceId = intent.getLongExtra(EXTRA_DEVICE_ID, -1l);
			handleActionClearAlerts(deviceId);
		} else if (ACTION_UPDATE_ALERT_SETTINGS.equals(action)) {
			final AlertSettings alertSettings = (AlertSettings) intent.getSerializableExtra(EXTRA_ALERT_SETTINGS);
			handleActionUpdateAlertSettings(alertSettings);
		} else if (ACTION_SYNC_ALERT_SETTINGS.equals(action)) {
			handleActionSyncAlertSettings();
		} else if (ACTION_CLEAR_TOO_OLD.equals(action)) {
			handleActionClearTooOld();
		} else if (ACTION_UPDATE_FCM_TOKEN.equals(action)) {
			handleActionUpdateFcm();
		} else if (ACTION_MARK_DEVICES_EXPIRATION.equals((action))) {
			// The id list arrives as a serialized Object array and is handed to the DAO as it is.
			final Object[] deviceIds = (Object[]) intent.getSerializableExtra(EXTRA_DEVICE_ID_LIST);
			handleActionMarkDevicesExpiration(deviceIds);
		} else if (ACTION_LOGOUT.equals((action))) {
			handleActionLogout();
		} else if (ACTION_SYNC_SUPERSTATUS.equals((action))) {
			final long deviceId = intent.getLongExtra(EXTRA_DEVICE_ID, -1l);
			handleActionSyncSuperstatus(deviceId);
		} else if (ACTION_SYNC_RULES.equals((action))) {
			final RulesAcceptanceDto rulesAcceptanceDto = intent.getParcelableExtra(EXTRA_RULES_ACCEPTANCE);
			handleActionSyncRules(rulesAcceptanceDto);
		} else if (ACTION_SYNC_BLE.equals(action)) {
			handleActionSyncBle();
		}
	}

	/**
	 * Uploads the current user's visible BLE devices to the server. It takes its own database
	 * context from Configuration instead of using dbHelper, and releases it once the upload call
	 * has returned.
	 */
	private void handleActionSyncBle() {
		final IDbContext db = Configuration.getDbContext(this);
		final BleDeviceDao bleDao = db.getBleDeviceDao();
		// The DAO is scoped to the signed-in user before the query, so only that user's visible
		// devices are sent.
		bleDao.setUserId(Configuration.getPrefs(this).getUserId());

		final List<BleDevice> bleDevices = bleDao.queryForVisible();
		final List<BleDeviceDto> dtos = new ArrayList<>();
		for (BleDevice bleDevice : bleDevices) {
			dtos.add(bleDevice.toDto());
		}

		apiClient.updateBleList(dtos, new ApiResponseHandler<Void>(this) {
			@Override
			public void onSuccess(Void success) {
				Prefs prefs = Configuration.getPrefs(ServerSyncService.this);
				// The first successful upload of a non-empty list records that the user has had a
				// device and refreshes device listeners. Later uploads, or an empty list, change
				// nothing here.
				if (!prefs.hadAnyDevice() && !dtos.isEmpty()) {
					prefs.setHadAnyDevice(true);
					notifyDeviceListChanged();
				}
			}
		});
		Configuration.releaseDbContext();
	}

	/**
	 * Sends the rules acceptance taken from the intent. ACTION_RULES_ACCEPTED is broadcast only on
	 * success, and failures go to the handler's default error handling.
	 */
	private void handleActionSyncRules(RulesAcceptanceDto rulesAcceptanceDto) {
		apiClient.acceptRules(rulesAcceptanceDto, new ApiResponseHandler<Void>(this) {
			@Override
			public void onSuccess(Void aVoid) {
				broadcastManager.sendBroadcast(new Intent(ACTION_RULES_ACCEPTED));
			}
		});
	}

	/**
	 * Fetches the device's status map, stores it through the status DAO and broadcasts
	 * ACTION_SUPERSTATUS_SYNCED. The broadcast is sent on success and from both error callbacks,
	 * so a waiting screen gets an answer in each of those cases.
	 */
	private void handleActionSyncSuperstatus(final long deviceId) {
		apiClient.getSuperStatus(deviceId, new ApiResponseHandler<Map<String, String>>(this) {
			@Override
			public void onSuccess(Map<String, String> superStatus) {
				dbHelper.getStatusDao().updateDeviceStatus(deviceId, superStatus);
				notifySuperstatusSyncFinished(true);
			}

			// The default error handling runs first, and then the failure is broadcast.
			@Override
			public void onNormalError(List<ErrorDto> errors) {
				super.onNormalError(errors);
				notifySuperstatusSyncFinished(false);
			}

			@Override
			public void onSpecialError(SpecialErrorType errorType) {
				super.onSpecialError(errorType);
				notifySuperstatusSyncFinished(false);
			}
		});
	}

	private void notifySuperstatusSyncFinished(boolean success) {
		Intent intent = new Intent(ACTION_SUPERSTATUS_SYNCED);
		intent.putExtra(EXTRA_SUCCESS, success);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Marks expiration locally only, with no server call, and tells device listeners right away.
	 */
	private void handleActionMarkDevicesExpiration(Object[] deviceIds) {
		dbHelper.getDeviceDao().markDevicesExpiration(deviceIds);
		notifyDeviceListChanged();
	}

	/**
	 * Sends the current Firebase token to the server and broadcasts ACTION_FCM_TOKEN_SENT only
	 * when the server accepts it.
	 */
	private void handleActionUpdateFcm() {
		FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
		String token = instance.getToken();
		apiClient.updateFcmToken(token, new ApiResponseHandler<Void>(this) {
			@Override
			public void onSuccess(Void aVoid) {
				notifyFcmTokenSaved();
			}
		});
	}

	/**
	 * Prunes local position history older than the configured start. The ids of each device's last
	 * position are gathered first and passed to removeTooOld together with the cut-off.
	 */
	private void handleActionClearTooOld() {
		Set<Long> lastPositionIds = dbHelper.getDeviceDao().queryForLastPositionsIds();
		dbHelper.getPositionDao().removeTooOld(Configuration.getPositionHistoryStart(), lastPositionIds);
		notifyPositionListChanged();
	}

	/**
	 * Downloads the notification settings and stores them in preferences; nothing is broadcast.
	 */
	private void handleActionSyncAlertSettings() {
		apiClient.getAlertSettings(new ApiResponseHandler<NotificationSettingsDto>(this) {
			@Override
			public void onSuccess(NotificationSettingsDto notificationSettingsDto) {
				AlertSettings alertSettings =
						AlertSettings.fromDto(notificationSettingsDto);
				Configuration.getPrefs(ServerSyncService.this).setAlertsSettings(alertSettings);
			}
		});
	}

	/**
	 * Preferences are written only after the server accepts the settings, so a failed request
	 * leaves the stored settings unchanged.
	 */
	private void handleActionUpdateAlertSettings(final AlertSettings alertSettings) {
		NotificationSettingsDto dto = new NotificationSettingsDto.Builder()
				.alertSettings(alertSettings).build();
		apiClient.updateAlertSettings(dto, new ApiResponseHandler<Void>(this) {
			@Override
			public void onSuccess(Void aVoid) {
				Configuration.getPrefs(ServerSyncService.this).setAlertsSettings(alertSettings);
			}
		});
	}

	/**
	 * Deletes locally only, with no server call. The broadcast carries an empty alert array rather
	 * than the remaining alerts.
	 */
	private void handleActionClearAlerts(long deviceId) {
		dbHelper.getAlertDao().deleteByDevice(deviceId);
		notifyAlertListChanged(Collections.<Alert>emptyList());
	}

	/**
	 * Works like clearing by device, but for one alert id, and the server is not contacted.
	 */
	private void handleActionDeleteAlert(long alertId) {
		dbHelper.getAlertDao().deleteById(alertId);
		notifyAlertListChanged(Collections.<Alert>emptyList());
	}

	/**
	 * Fetches one position by id and stores it unless it already exists, then refreshes position
	 * listeners.
	 */
	private void handleActionSyncPosition(long positionId) {
		apiClient.getPosition(positionId, new ApiResponseHandler<PositionDto>(this) {
			@Override
			public void onSuccess(PositionDto position) {
				dbHelper.getPositionDao().createIfNotExists(Position.fromDto(position));
				notifyPositionListChanged();
			}
		});
	}

	/**
	 * Downloads alerts, stores the new ones, flags every device that received at least one alert
	 * and broadcasts the received list.
	 */
	private void handleActionSyncAlerts() {
		final AlertDao alertDao = dbHelper.getAlertDao();
		final DeviceDao deviceDao = dbHelper.getDeviceDao();
		// Expired alerts are removed before the request, so the pruning happens even when the
		// fetch then fails.
		alertDao.deleteTooOld();
		apiClient.getAlerts(new ApiResponseHandler<List<AlertDto>>(this) {
			@Override
			public void onSuccess(List<AlertDto> alertDtos) {
				// The TreeSet keeps each device id once. For example, alerts for devices 5, 5 and
				// 7 give {5, 7}, and that set is passed to setAlertFlag.
				Set<Long> changedDevices = new TreeSet<>();
				List<Alert> alerts = new ArrayList<>();
				for (AlertDto alertDto : alertDtos) {
					Alert alert = Alert.fromDto(alertDto);
					alerts.add(alert);
					alertDao.createIfNotExists(alert);
					if (!changedDevices.contains(alertDto.getDeviceId()))
						changedDevices.add(alertDto.getDeviceId());
				}
				deviceDao.setAlertFlag(changedDevices);
				// The broadcast lists every alert in the response, including those that
				// createIfNotExists found already stored.
				notifyAlertListChanged(alerts);
				// Device listeners are refreshed only when at least one alert came back.
				if (!changedDevices.isEmpty())
					notifyDeviceListChanged();
			}

			// errors while syncing alerts are silently ignored
			@Override
			public void onNormalError(List<ErrorDto> errors) {
			}

			@Override
			public void onSpecialError(SpecialErrorType errorType) {
			}
		});
	}

	/**
	 * The local row is removed only after the server confirms the delete; on failure the device
	 * stays in the table.
	 */
	private void handleActionDeleteDevice(final Device device) {
		apiClient.deleteDevice(device.getId(), new ApiResponseHandler<Void>(this) {
			@Override
			public void onSuccess(Void aVoid) {
				dbHelper.getDeviceDao().deleteById(device.getId());
				notifyDeviceListChanged();
			}
		});
	}

	/**
	 * Deletes the geofence on the server first and drops the local one only on success.
	 */
	private void handleActionDeleteGeofence(final long id)
	{
		final GeofenceDao dao = dbHelper.getGeofenceDao();
		apiClient.deleteGeofence(id, new ApiResponseHandler<Void>(this) {
			@Override
			public void onSuccess(Void aVoid) {
				dao.deleteById(id);
				notifyGeofenceListChanged();
			}
		});
	}

	private void handleActionUpdateGeofence(final Geofence geofence) {
		final GeofenceDao dao = dbHelper.getGeofenceDao();
		// A geofence already in the local table is edited on the server; otherwise it is created
		// there. Both paths write to the local table only after success.
		if (dao.idExists(geofence.getId())) {
			apiClient.updateGeofence(geofence.getId(), geofence.toEditDto(), new ApiResponseHandler<Void>(this) {
				@Override
				public void onSuccess(Void success) {
					dao.createOrUpdate(geofence);
					notifyGeofenceListChanged();
				}
			});
		} else {
			apiClient.createGeofence(geofence.toEditDto(), new ApiResponseHandler<GeoFenceDto>(this) {
				@Override
				public void onSuccess(GeoFenceDto dto) {
					// The stored copy is built from the server's reply, not from the local object,
					// so it takes whatever id the server assigned.
					dao.createOrUpdate(Geofence.fromDto(dto));
					notifyGeofenceListChanged();
				}
			});
		}
	}

	/**
	 * Downloads position pages for one device until the server reports no more, storing the
	 * positions and moving the device's last position forward. The loop reads the flags set in the
	 * callback right after getPositions returns, so it needs the callback to have run by then.
	 */
	private void handleActionSyncPositions(final long deviceId) {
		final DeviceDao devices = dbHelper.getDeviceDao();
		final PositionDao positions = dbHelper.getPositionDao();

		final Device device = devices.queryForId(deviceId);
		final Result result = new Result();
		// An unknown device id, including the default -1 for a missing extra, ends the call with
		// only the finished broadcast.
		if (device == null) {
			notifyPositionSyncFinished();
			return;
		}

		// The flags are reset every round, so a failed or empty response ends the loop instead of
		// reusing the previous page's result.
		do {
			result.success = false;
			result.hasMore = false;

			apiClient.getPositions(device, new ApiResponseHandler<ListDto<PositionDto>>(this) {
				@Override
				public void onSuccess(ListDto<PositionDto> payload) {
					// Starts from the device's current last position. The same device object is
					// reused across pages, so each page compares against the newest position seen
					// so far.
					Position lastPosition = device.getLastPosition();
					// A null payload leaves success false, which stops the loop and skips the
					// position-changed broadcast.
					if (payload == null) {
						return;
					}
					List<Position> changed = new ArrayList<Position>();
					for (PositionDto dto : payload.getChanged()) {
						if (dto == null) {
							continue;
						}

						Position pos = Position.fromDto(dto);
						// Positions without a device time can't be ordered, so they are neither
						// stored nor considered as the last position.
						if (pos == null || pos.getDeviceTime() == null) {
							continue;
						}
						changed.add(pos);
						// Keeps the latest device time. With a stored last position at 10:00 and a
						// page holding 09:00 and 11:00, the 11:00 position wins; after is strict,
						// so an equal time keeps the current one.
						if (lastPosition == null || lastPosition.getDeviceTime() == null
								|| pos.getDeviceTime().after(lastPosition.getDeviceTime())) {
							lastPosition = pos;
						}
					}

					positions.createIfNotExists(changed);
					// This is a reference comparison, so only a position picked from this page
					// replaces the device's last position.
					if (lastPosition != device.getLastPosition()) {
						device.setLastPosition(lastPosition);
					}
					// The device is saved on every successful page, whether or not its last
					// position changed.
					devices.createOrUpdate(device);
					result.success = true;
					result.hasMore = payload.getHasMore();
				}
			});
		} while(result.success && result.hasMore);

		// List listeners hear about changes only if the final round succeeded, but
		// ACTION_POSITION_SYNC_FINISHED is sent in every case.
		if (result.success) {
			notifyPositionListChanged();
		}
		notifyPositionSyncFinished();
	}

	/**
	 * Merges the server's geofence list through geofenceUpdater and broadcasts a change after
	 * every successful fetch.
	 */
	private void handleActionSyncGeofences() {
		apiClient.getGeofencesList(new ApiResponseHandler<List<GeoFenceDto>>(this) {
			@Override
			public void onSuccess(List<GeoFenceDto> payload) {
				geofenceUpdater.update(payload);
				notifyGeofenceListChanged();
			}
		});
	}

	/**
	 * Registers a device by IMEI, stores the server's version of it, records that the user has had
	 * a device and broadcasts the new entity.
	 */
	private void handleActionCreateDevice(String imei) {
		apiClient.createDevice(new AddDeviceDto(imei), new ApiResponseHandler<DeviceDto>(this) {
			@Override
			public void onSuccess(DeviceDto device) {
				Device entity = Device.fromDto(device);
				dbHelper.getDeviceDao().createOrUpdate(entity);
				Configuration.getPrefs(ServerSyncService.this).setHadAnyDevice(true);
				notifyDeviceCreated(entity);
			}
		});
	}

	/**
	 * Applies edits to a device. The icon upload and the field update are independent: when a
	 * bitmap is given, both requests are made and each one broadcasts its own device-list change.
	 */
	private void handleActionUpdateDevice(final Device device, final Bitmap iconBmp) {
		final DeviceDao dao = dbHelper.getDeviceDao();
		final DeviceIconDao iconDao = dbHelper.getDeviceIconDao();
		if (iconBmp != null) {
			// If this callback runs before the call returns, the custom icon id is set on device
			// before the comparison below, so it becomes part of the device that is compared and
			// saved.
			apiClient.updateDeviceIcon(device.getId(), iconBmp, new ApiResponseHandler<Long>(this) {
				@Override
				public void onSuccess(Long iconId) {
					device.setCustomIconId(iconId);
					// The bitmap is cached locally under the device's resource icon id, both in
					// the icon table and in Configuration's resources.
					DeviceIcon icon = new DeviceIcon(device.getResourcesIconId(), iconBmp);
					iconDao.createIfNotExists(icon);
					Configuration.getResources().putDeviceIcon(ServerSyncService.this, icon);
					notifyDeviceListChanged();
				}
			});
		}

		final Device oldDevice = dao.queryForId(device.getId());
		// Only differences in the edit DTO trigger a server call; a change outside it is saved
		// locally without contacting the server.
		if (shouldNotifyServer(oldDevice, device)) {
			apiClient.updateDevice(device.getId(), device.toEditDto(), new ApiResponseHandler<Void>(this) {
				@Override
				public void onSuccess(Void payload) {
					dao.createOrUpdate(device);
					notifyDeviceListChanged();
				}
			});
		} else {
			dao.createOrUpdate(device);
			notifyDeviceListChanged();
		}
	}

	/**
	 * Compares the edit DTOs of the stored and new device. Only fields carried by EditDeviceDto
	 * count, and equality follows EditDeviceDto.equals.
	 */
	private boolean shouldNotifyServer(Device oldDevice, Device newDevice) {
		EditDeviceDto oldDto = oldDevice.toEditDto();
		EditDeviceDto newDto = newDevice.toEditDto();
		return !oldDto.equals(newDto);
	}

	/**
	 * Logs in and, on success, announces the user together with any unaccepted rules. Local data
	 * is wiped first when the account differs from the stored user name.
	 */
	private void handleActionLogin(final String email, final String password) {
		final String prevEmail = Configuration.getPrefs(this).getUserName();
		final DeviceDao deviceDao = dbHelper.getDeviceDao();
		final GeofenceDao geofenceDao = dbHelper.getGeofenceDao();
		final AlertDao alertDao = dbHelper.getAlertDao();
		final Prefs prefs = Configuration.getPrefs(this);
		final SynchronizationDao synchronizationDao = dbHelper.getSynchronizationDao();
		dbHelper.getBleDeviceDao();
		apiClient.login(email, password, new ApiResponseHandler<UserDto>(this) {
			@Override
			public void onSuccess(UserDto payload) {
				// A different account wipes the local user data before anyone is told about the
				// login, so the previous user's data is never shown. prevEmail (the login stored
				// with the session) must not be null.
				if (!prevEmail.equals(payload.getLogin())) {
					prefs.clearUserSettings();
					deviceDao.deleteAll();
					geofenceDao.deleteAll();
					alertDao.deleteAll();
					synchronizationDao.clear();
				}
				notifyLoggedIn(payload);
			}

			// A rejected login becomes a localized failure message for the login screen; other
			// special errors go to the default handling.
			@Override
			public void onSpecialError(SpecialErrorType errorType) {
				if (errorType == SpecialErrorType.UNAUTHORIZED) {
					Bundle errorBundle = new Bundle();
					errorBundle.putString(EXTRA_ERROR_INFO, ServerSyncService.this.getString(R.string.err_login_failure));
					deliverErrorBundle(errorBundle);
				} else
					super.onSpecialError(errorType);
			}
		});
	}

	/**
	 * The logged-out broadcast is sent right after the request, whatever its outcome.
	 */
	private void handleActionLogout() {
		apiClient.logout(new ApiResponseHandler<Void>(this) {
			@Override
			public void onSuccess(Void payload) {
			}
		});
		notifyLoggedOut();
	}

	/**
	 * Refreshes registration time, permissions and free-history length from the server session.
	 * ACTION_SESSION_CHECKED is sent after the call whatever its outcome, and it carries no
	 * result.
	 */
	private void handleActionCheckSession() {
		apiClient.sessionUser(new ApiResponseHandler<UserDto>(this) {
			@Override
			public void onSuccess(UserDto dto) {
				Prefs prefs = Configuration.getPrefs(ServerSyncService.this);
				// hadAnyDevice is copied only when the server reports a registration time.
				if (dto.getRegistrationTime() != null) {
					prefs.setRegistrationTime(dto.getRegistrationTime());
					prefs.setHadAnyDevice(dto.hadAnyDevice());
				}
				if (dto.getUserGroup() != null && dto.getUserGroup().getPermissions() != null)
					prefs.setUserPermissions(dto.getUserGroup().getPermissions());
				if (dto.getFreeHistory() != null) {
					prefs.setFreeHistoryLength(dto.getFreeHistory());
				}
			}
		});
		Intent intent = new Intent(ACTION_SESSION_CHECKED);
		broadcastManager.sendBroadcast(intent);
	}

	private void notifyLoggedOut() {
		Intent intent = new Intent(ACTION_LOGGED_OUT);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Registers a user; only the first error's message key decides the failure text.
	 */
	private void handleActionRegister(String email, String imei, boolean marketing, String password) {
		RegisterUserDto dto = new RegisterUserDto(email, password, marketing, imei);
		apiClient.register(dto, new ApiResponseHandler<Void>(this) {
			@Override
			public void onSuccess(Void empty) {
				notifyRegisterSucceeded();
			}

			@Override
			public void onNormalError(List<ErrorDto> errors) {
				if (errors == null || errors.isEmpty()) {
					notifyRegisterFailed(null);
				} else {
					notifyRegisterFailed(errors.get(0).getMessageKey());
				}
			}
		});
	}

	private void notifyRegisterSucceeded() {
		notifyRegisterResult(true, null);
	}

	/**
	 * Maps the two known message keys to specific texts; any other key, or null, gives the general
	 * registration error. For example, "err_invalid_imei" yields the invalid-IMEI text.
	 */
	private void notifyRegisterFailed(String messageKey) {
		String message = getString(R.string.err_register_general);
		if ("err_user_already_exists".equals(messageKey)) {
			message = getString(R.string.err_register_user_exists);
		} else if ("err_invalid_imei".equals(messageKey)) {
			message = getString(R.string.err_register_invalid_imei);
		}
		notifyRegisterResult(false, message);
	}

	private void notifyRegisterResult(boolean success, String errorInfo) {
		Intent intent = new Intent(ACTION_REGISTRATION_RESULT);
		intent.putExtra(EXTRA_SUCCESS, success);
		intent.putExtra(EXTRA_ERROR_INFO, errorInfo);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Fetches the device list and merges it. Addresses are filled in only after a successful
	 * fetch, and only when the intent asked for them.
	 */
	private void handleActionSyncDevices(final boolean shouldLoadAddresses) {
		apiClient.getDevicesList(new ApiResponseHandler<ListDto<DeviceDto>>(this) {
			@Override
			public void onSuccess(ListDto<DeviceDto> payload) {
				// update merges the changed devices against the full id list and returns true when
				// the table changed; in that case both device and position listeners are told.
				if (deviceUpdater.update(payload.getChanged(), payload.getIds())) {
					notifyDeviceListChanged();
					notifyPositionListChanged();
				}
				if (shouldLoadAddresses) {
					if (loadAddresses()) {
						notifyPositionListChanged();
					}
				}
			}

			// A not-modified reply skips the merge and the address loading and only sends
			// ACTION_DEVICE_LIST_UNCHANGED.
			@Override
			public void onNotModified() {
				notifyDeviceListUnchanged();
			}
		});
	}

	private void notifyDeviceListUnchanged() {
		Intent intent = new Intent(ACTION_DEVICE_LIST_UNCHANGED);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Missing rule lists become empty arrays, so receivers always find both extras.
	 */
	private void notifyLoggedIn(UserDto dto) {
		Intent intent = new Intent(ACTION_LOGGED_IN);
		if (dto.getUnacceptedActiveRules() != null)
			intent.putExtra(EXTRA_UNACCEPTED_ACTIVE_RULES, dto.getUnacceptedActiveRules().toArray(new RulesDto[0]));
		else
			intent.putExtra(EXTRA_UNACCEPTED_ACTIVE_RULES, new RulesDto[0]);
		if (dto.getUnacceptedFutureRules() != null)
			intent.putExtra(EXTRA_UNACCEPTED_FUTURE_RULES, dto.getUnacceptedFutureRules().toArray(new RulesDto[0]));
		else
			intent.putExtra(EXTRA_UNACCEPTED_FUTURE_RULES, new RulesDto[0]);
		broadcastManager.sendBroadcast(intent);
	}

	private void notifyDeviceListChanged() {
		Intent intent = new Intent(ACTION_DEVICE_LIST_CHANGED);
		broadcastManager.sendBroadcast(intent);
	}

	private void notifyGeofenceListChanged() {
		Intent intent = new Intent(ACTION_GEOFENCE_LIST_CHANGED);
		broadcastManager.sendBroadcast(intent);
	}

	private void notifyPositionListChanged() {
		Intent intent = new Intent(ACTION_POSITION_LIST_CHANGED);
		broadcastManager.sendBroadcast(intent);
	}

	private void notifyPositionSyncFinished() {
		Intent intent = new Intent(ACTION_POSITION_SYNC_FINISHED);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Packs the list into an array extra; an empty list gives a zero-length array.
	 */
	private void notifyAlertListChanged(List<Alert> alerts) {
		Intent intent = new Intent(ACTION_ALERT_LIST_CHANGED);
		intent.putExtra(EXTRA_ALERT_LIST, alerts.toArray(new Alert[alerts.size()]));
		broadcastManager.sendBroadcast(intent);
	}

	private void notifyDeviceCreated(Device device) {
		Intent intent = new Intent(ACTION_DEVICE_CREATED);
		intent.putExtra(EXTRA_DEVICE, device);
		broadcastManager.sendBroadcast(intent);
	}

	private void notifyFcmTokenSaved() {
		Intent intent = new Intent(ACTION_FCM_TOKEN_SENT);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Reverse geocodes the last position of every device that has one without an address, saving
	 * each device after setting it. Returns true if any device needed an address, even when the
	 * geocoder gives back null; such a position still has no address and is tried again on the
	 * next sync.
	 */
	private boolean loadAddresses() {
		DeviceDao dao = dbHelper.getDeviceDao();
		boolean anyDeviceChanged = false;
		for (Device device : dao.queryForAll()) {
			if (device.getLastPosition() != null &&
					device.getLastPosition().getAddress() == null) {
				anyDeviceChanged = true;
				Position position = device.getLastPosition();
				String address = reverseGeocoder.fetchAddress(position.getLatitude(), position.getLongitude());
				position.setAddress(address);
				dao.createOrUpdate(device);
			}
		}
		return anyDeviceChanged;
	}

	/**
	 * Releases the OrmLite helper when the service is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		OpenHelperManager.releaseHelper();
	}

	/**
	 * Mutable holder for the page loop's flags. The anonymous callback can't assign the enclosing
	 * method's locals, so it writes into this object instead.
	 */
	private class Result {
		boolean success;
		boolean hasMore;
	}
}
