/*
 * Answers sync actions in place of a server. Each intent is handled on the IntentService worker
 * thread, may write random devices and positions through the database context, and reports back
 * only through local broadcasts named in ServerSyncService. The database context is taken in
 * onCreate and released in onDestroy, and every handler shares the one broadcast manager. Handling
 * depends on loaded Configuration resources (track colours). Until they exist, an intent is set
 * aside and started again once ResourcesSyncService announces them.
 */
package pl.talrotro.trackman.sync.test;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.ResultReceiver;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.daos.DeviceDao;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.db.model.GeofencePoint;
import pl.talrotro.trackman.db.model.Position;
import pl.talrotro.trackman.sync.ResourcesSyncService;
import pl.talrotro.trackman.sync.ServerSyncService;
import pl.talrotro.trackman.sync.dtos.RulesDto;
import pl.talrotro.trackman.sync.dtos.UserPermission;

/**
 * Service returning random, fixed values.
 */
public class RandomSyncService extends IntentService {
    /**
     * One generator supplies all random counts, names, coordinates and colours for the life of the
     * service.
     */
    private final Random random = new Random();
    private LocalBroadcastManager broadcastManager;
    private IDbContext dbHelper;

    public RandomSyncService() {
        super("RandomSyncService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Taken before any intent is handled and released in onDestroy, so handlers may use it
        // without opening it themselves.
        dbHelper = Configuration.getDbContext(this);
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Configuration.releaseDbContext();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Resources not loaded yet: restart this intent once they are
        if (Configuration.getResources() == null) {
            // The receiver unregisters itself before restarting, so each parked intent is started
            // again once; the captured intent keeps its action and extras.
            broadcastManager.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent receivedIntent) {
                    broadcastManager.unregisterReceiver(this);
                    context.startService(intent);
                }
            }, new IntentFilter(ResourcesSyncService.ACTION_RESOURCES_LOADED));
            // This run ends here; the intent is handled only when it comes back through
            // startService.
            return;
        }

        if (intent != null) {
            try {
                final String action = intent.getAction();
                // Any action not matched below falls through with no broadcast.
                if (ServerSyncService.ACTION_LOGIN.equals(action)) {
                    handleActionLogin();
                } else if (ServerSyncService.ACTION_REGISTER.equals(action)) {
                    handleActionRegister();
                } else if (ServerSyncService.ACTION_SYNC_DEVICES.equals(action)) {
                    handleActionSyncDevices();
                } else if (ServerSyncService.ACTION_UPDATE_DEVICE.equals(action)) {
                    Device device = (Device) intent.getSerializableExtra(ServerSyncService.EXTRA_DEVICE);
                    handleActionUpdateDevice(device);
                } else if (ServerSyncService.ACTION_CREATE_DEVICE.equals(action)) {
                    String imei = intent.getStringExtra(ServerSyncService.EXTRA_IMEI);
                    // The result receiver is null here; the created device is announced by
                    // broadcast instead.
                    handleActionCreateDevice(imei, null);
                } else if (ServerSyncService.ACTION_DELETE_DEVICE.equals(action)) {
                    Device device = (Device) intent.getSerializableExtra(ServerSyncService.EXTRA_DEVICE);
                    handleActionDeleteDevice(device);
                } else if (ServerSyncService.ACTION_SYNC_GEOFENCES.equals(action)) {
                    handleActionSyncGeofences();
                } else if (ServerSyncService.ACTION_CHECK_SESSION.equals(action)) {
                    handleActionCheckSession();
                } else if (ServerSyncService.ACTION_SYNC_POSITIONS.equals(action)) {
                    // The demo keeps no history to fetch; the sync just ends.
                    broadcastManager.sendBroadcast(new Intent(ServerSyncService.ACTION_POSITION_SYNC_FINISHED));
                }
            } catch (Exception ex) {
                // Any failure, including an interrupted sleep, is rethrown unchecked rather than
                // swallowed.
                throw new RuntimeException(ex);
            }
        }
    }

    private void handleActionLogin() throws InterruptedException {
        // Blocks the worker thread for two seconds before the logged-in broadcast, so later
        // intents in the queue wait as well.
        Thread.sleep(2000);
        notifyLoggedIn();
    }

    private void handleActionRegister() {
        notifyRegistrationSucceeded();
    }

    private void handleActionSyncDevices() {
        DeviceDao deviceDao = dbHelper.getDeviceDao();
        // Devices are seeded only into an empty table; every sync then gives each stored device a
        // new random last position.
        if (deviceDao.countOf() == 0)
            addDevices(deviceDao);
        updatePositions(deviceDao);
        notifyDeviceListChanged();
    }

    private void handleActionUpdateDevice(Device device) {
        // createOrUpdate inserts the device if its id is not stored yet, so an update with an
        // unknown id adds a row.
        dbHelper.getDeviceDao().createOrUpdate(device);
        notifyDeviceListChanged();
    }

    private void handleActionCreateDevice(String imei, ResultReceiver receiver) {
        DeviceDao deviceDao = dbHelper.getDeviceDao();
        // The id starts at the row count plus one, e.g. three rows give id 4, and moves past ids
        // still taken after deletions, so createOrUpdate never overwrites a device.
        long nextId = deviceDao.countOf() + 1;
        while (deviceDao.idExists(nextId))
            nextId++;
        Device device = createRandomDevice(nextId, imei);
        deviceDao.createOrUpdate(device);

        Intent intent = new Intent(ServerSyncService.ACTION_DEVICE_CREATED);
        intent.putExtra(ServerSyncService.EXTRA_DEVICE, device);
        broadcastManager.sendBroadcast(intent);
    }

    private void handleActionDeleteDevice(Device device) {
        dbHelper.getDeviceDao().deleteById(device.getId());
        notifyDeviceListChanged();
    }

    private void handleActionSyncGeofences() {
    }

    /**
     * The demo user may do everything; the permissions are stored as a server session check
     * stores them.
     */
    private void handleActionCheckSession() {
        Configuration.getPrefs(this).setUserPermissions(EnumSet.allOf(UserPermission.class));
        broadcastManager.sendBroadcast(new Intent(ServerSyncService.ACTION_SESSION_CHECKED));
    }

    private void notifyDeviceListChanged() {
        broadcastManager.sendBroadcast(new Intent(ServerSyncService.ACTION_DEVICE_LIST_CHANGED));
    }

    private void notifyLoggedIn() {
        Intent intent = new Intent(ServerSyncService.ACTION_LOGGED_IN);
        // No rules to accept; the receiver reads both arrays.
        intent.putExtra(ServerSyncService.EXTRA_UNACCEPTED_ACTIVE_RULES, new RulesDto[0]);
        intent.putExtra(ServerSyncService.EXTRA_UNACCEPTED_FUTURE_RULES, new RulesDto[0]);
        broadcastManager.sendBroadcast(intent);
    }

    private void notifyRegistrationSucceeded() {
        Intent intent = new Intent(ServerSyncService.ACTION_REGISTRATION_RESULT);
        // Registration always reports success.
        intent.putExtra(ServerSyncService.EXTRA_SUCCESS, true);
        broadcastManager.sendBroadcast(intent);
    }

    private void addDevices(DeviceDao deviceDao) {
        // Ids continue from the row count; since this runs only on an empty table, a count of 0
        // and a draw of 2 give ids 1 and 2.
        long nextId = deviceDao.countOf();
        // nextInt(3) yields 0 to 2, so one to three devices are created.
        int count = random.nextInt(3) + 1;
        for (int i = 0; i < count; i++) {
            nextId += 1;
            Device device = createRandomDevice(nextId, Integer.toString(random.nextInt()));
            deviceDao.createOrUpdate(device);
        }
    }

    private void addGeofences(RuntimeExceptionDao<Geofence, Long> dao) {
        long nextId = dao.countOf();
        int count = random.nextInt(3) + 1;
        for (int i = 0; i < count; i++) {
            nextId += 1;
            Geofence geofence = createRandomGeofence(nextId);
            dao.create(geofence);
            dao.refresh(geofence); //refill id in SQLite
            addPointsToGeofence(geofence);
            dao.update(geofence);
        }
    }

    private void updatePositions(DeviceDao deviceDao) {
        List<Device> devices = deviceDao.queryForAll();
        // Position ids follow the current position count, one per device; with 5 stored positions,
        // three devices get ids 6, 7 and 8.
        long nextId = dbHelper.getPositionDao().countOf();
        for (Device device : devices) {
            nextId += 1;
            Position position = createRandomPosition(nextId, device.getId());
            // The position is only set on the device; it is saved by the device's createOrUpdate,
            // not through the position DAO.
            device.setLastPosition(position);
            deviceDao.createOrUpdate(device);
        }
    }

    private void addPointsToGeofence(Geofence geofence) {
        int count = random.nextInt(7) + 3;
        for (int i = 0; i < count; i++)
            geofence.getPoints().add(new GeofencePoint(52 + random.nextDouble(), 19 + random.nextDouble()));
    }

    private Position createRandomPosition(long id, long deviceId) {
        // Latitude lies in [52, 53) and longitude in [21, 22). The address length is drawn twice:
        // first a bound of 10 to 39, then a length below it, so 0 to 38 characters.
        return new Position.Builder()
                .setId(id)
                .setDeviceId(deviceId)
                .setLatitude(52 + random.nextDouble())
                .setLongitude(21 + random.nextDouble())
                .setDeviceTime(new Date())
                .setAddress(randomString(random.nextInt(random.nextInt(30) + 10)))
                .build();
    }

    private Device createRandomDevice(long id, String imei) {
        Device device;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            device = new Device(id, imei);
            device.setColor(randomTrackColor());
            device.setIconId(1L);
            device.setModelId(-1);
            // nextInt(20) + 5 gives names of 5 to 24 characters.
            device.setName(randomString(random.nextInt(20) + 5));
            device.setStatus("OK");
            device.setValidTo(format.parse("2016-12-31"));
            // History length ranges from 2 to 31.
            device.setHistoryLength(random.nextInt(30) + 2);
            device.setActive(true);
        } catch (ParseException ex) {
            throw new RuntimeException(ex);
        }
        return device;
    }

    private Geofence createRandomGeofence(long id) {
        return new Geofence.Builder()
                .id(id)
                .name(randomString(8))
                .allDevices(true)
                .color(0xff000000 | random.nextInt())
                .type(Geofence.Type.POLYGON)
                .build();
    }

    private int randomTrackColor() {
        // Needs Configuration resources, which onHandleIntent checks before any handler runs; an
        // empty colour list would make nextInt throw.
        List<Integer> trackColors = Configuration.getResources().getTrackColorsRaw();
        return trackColors.get(random.nextInt(trackColors.size()));
    }

    @NonNull
    private String randomString(int length) {
        StringBuilder builder = new StringBuilder();
        // Each character is one base-32 digit, 0 to 9 then a to v, so randomString(8) yields eight
        // such characters.
        for (int i = 0; i < length; i++)
            builder.append(Integer.toString(random.nextInt(32), 32));
        return builder.toString();
    }
}
