/*
 * Parses server-shaped JSON with a Gson set to the server's date pattern, turns it into the app's
 * DTOs and models, and writes them through the IDbContext that Configuration opens for the
 * application. Tests cover the device list sync through a TableUpdater, trimming positions and
 * alerts by Configuration's history starts, parsing alert settings and permission names into
 * prefs, a schema upgrade with a missing table, geofence and device model conversion, and
 * serializing a model that holds a bitmap. Each test acquires the shared database context before
 * it runs and releases it after. JSON timestamps are built relative to the current time so that
 * the history cutoffs apply to them.
 */
package pl.talrotro.trackman.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.text.InputType;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.table.TableUtils;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Alert;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.DeviceIcon;
import pl.talrotro.trackman.db.model.DeviceModel;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.db.model.Position;
import pl.talrotro.trackman.db.model.commands.CommandParameter;
import pl.talrotro.trackman.db.model.commands.IntegerParameter;
import pl.talrotro.trackman.db.model.commands.IntervalParameter;
import pl.talrotro.trackman.db.model.commands.StringParameter;
import pl.talrotro.trackman.settings.AlertSettings;
import pl.talrotro.trackman.sync.Resolver;
import pl.talrotro.trackman.sync.TableUpdater;
import pl.talrotro.trackman.sync.Transformer;
import pl.talrotro.trackman.sync.dtos.AlertDto;
import pl.talrotro.trackman.sync.dtos.DeviceDto;
import pl.talrotro.trackman.sync.dtos.DeviceModelDto;
import pl.talrotro.trackman.sync.dtos.GeoFenceDto;
import pl.talrotro.trackman.sync.dtos.ListDto;
import pl.talrotro.trackman.sync.dtos.NotificationSettingsDto;
import pl.talrotro.trackman.sync.dtos.PositionDto;
import pl.talrotro.trackman.sync.dtos.UserDto;
import pl.talrotro.trackman.sync.dtos.UserPermission;

/**
 * The server's JSON, read as JsonAPIClient reads it, through the app's DTOs and models into the
 * database OrmHelper opens, as the sync service stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * The pattern has a numeric zone offset and matches what daysAgo writes, so times built here
     * parse back.
     */
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

    private IDbContext db;

    @Before
    public void openDb() {
        // The shared context from Configuration; releaseDb releases it so that each test balances
        // its own acquisition.
        db = Configuration.getDbContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void releaseDb() {
        Configuration.releaseDbContext();
    }

    /**
     * Formats now minus the given days in UTC with the same pattern; a negative count gives a
     * future time, as used for validTo.
     */
    private static String daysAgo(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
    }

    /**
     * Builds one device's JSON. historyLength is pasted in raw and must carry its own trailing
     * comma, and lastPosition is an embedded position object or the literal null. The unique id is
     * a fixed prefix with the id appended, so id 7 gives 358000000000007.
     */
    private static String device(long id, String name, String historyLength, String lastPosition) {
        return "{\"id\":" + id + ",\"uniqueId\":\"35800000000000" + id + "\",\"deviceName\":\"" + name + "\","
                + "\"deviceModelId\":3,\"color\":\"336699\",\"accountId\":1," + historyLength
                + "\"blocked\":false,\"speedLimit\":90.0,\"lastPosition\":" + lastPosition + "}";
    }

    /**
     * Position JSON at a fixed coordinate, timed the given number of days before now.
     */
    private static String position(long id, long deviceId, int daysAgo) {
        return "{\"id\":" + id + ",\"deviceId\":" + deviceId + ",\"deviceTime\":\"" + daysAgo(daysAgo) + "\","
                + "\"latitude\":52.25,\"longitude\":21.0,\"isValid\":true,\"speed\":12.5}";
    }

    /** The device updater as ServerSyncService builds it, without a server to resolve ids. */
    private TableUpdater<Device, DeviceDto> deviceUpdater() {
        return new TableUpdater<>(db.getDeviceDao(), new Resolver<DeviceDto>() {
            @Override
            public DeviceDto resolve(long id) {
                // There is no server to ask, so every lookup gives null.
                return null;
            }
        }, new Transformer<DeviceDto, Device>() {
            @Override
            public Device transform(DeviceDto object) {
                return Device.fromDto(object);
            }
        });
    }

    private boolean syncDevices(String page) {
        // ListDto carries the changed objects and the full id list; the anonymous TypeToken keeps
        // the generic type for Gson.
        ListDto<DeviceDto> dto = GSON.fromJson(page, new TypeToken<ListDto<DeviceDto>>() {}.getType());
        return deviceUpdater().update(dto.getChanged(), dto.getIds());
    }

    @Test
    public void deviceListIsStoredReadBackUpdatedAndPruned() {
        // Rex arrives with embedded position 70, Burek with none.
        assertTrue(syncDevices("{\"changed\":[" + device(7, "Rex", "\"historyLength\":30,", position(70, 7, 0))
                + "," + device(8, "Burek", "\"historyLength\":30,", "null") + "],\"ids\":[7,8]}"));

        Device rex = db.getDeviceDao().queryForId(7);
        assertEquals("Rex", rex.getName());
        assertEquals("358000000000007", rex.getUniqueId());
        // The JSON speedLimit 90.0 reads back as Integer 90.
        assertEquals(Integer.valueOf(90), rex.getSpeedLimit());
        assertEquals(52.25, rex.getLastPosition().getLatitude(), 1e-9);
        assertEquals(21.0, rex.getLastPosition().getLongitude(), 1e-9);
        assertTrue(rex.getLastPosition().isValid());

        // A renamed device is updated in place; one missing from the id list is deleted.
        syncDevices("{\"changed\":[" + device(7, "Max", "\"historyLength\":30,", "null") + "],\"ids\":[7]}");
        assertEquals("Max", db.getDeviceDao().queryForId(7).getName());
        // Position id 70 survives even though the second page sent lastPosition null, so a null
        // position does not clear the stored link.
        assertEquals(Long.valueOf(70), db.getDeviceDao().queryForId(7).getLastPositionId());
        assertNull(db.getDeviceDao().queryForId(8));
    }

    @Test
    public void newDeviceOfAUserWithoutAllHistorySyncsOnlyItsOwnHistory() {
        // An empty loaded set means a user with no permissions; it is reset to null afterwards so
        // that other tests read the stored prefs.
        Configuration.setPermissions(EnumSet.noneOf(UserPermission.class));
        // A validTo 100 days ahead keeps the device valid.
        syncDevices("{\"changed\":[" + device(9, "Rex", "\"historyLength\":30,\"validTo\":\"" + daysAgo(-100) + "\",", "null")
                + "],\"ids\":[9]}");
        Configuration.setPermissions(null);

        Date lastSync = db.getDeviceDao().queryForId(9).getLastSync();
        // With historyLength 30, the last sync falls within 31 days of now, near the device's own
        // history rather than an earlier start.
        assertTrue(lastSync.after(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31))));
    }

    @Test
    public void positionsOlderThanHistoryStartAreTrimmedExceptLastOnes() {
        // Rex's last position, 70, is 60 days old.
        syncDevices("{\"changed\":[" + device(7, "Rex", "\"historyLength\":30,", position(70, 7, 60)) + "],\"ids\":[7]}");
        // Position 71 is as old as 70, and 72 is one day old.
        List<PositionDto> page = GSON.fromJson("[" + position(71, 7, 60) + "," + position(72, 7, 1) + "]",
                new TypeToken<List<PositionDto>>() {}.getType());
        for (PositionDto dto : page)
            db.getPositionDao().createOrUpdate(Position.fromDto(dto));

        // What the clear-too-old action of ServerSyncService does.
        db.getPositionDao().removeTooOld(Configuration.getPositionHistoryStart(),
                db.getDeviceDao().queryForLastPositionsIds());

        Set<Long> kept = new HashSet<>();
        for (Position p : db.getPositionDao().queryForAll())
            kept.add(p.getId());
        // 71 is dropped as older than the history start; 70 is just as old but kept because it is
        // a device's last position; 72 is recent.
        assertEquals(new HashSet<>(Arrays.asList(70L, 72L)), kept);
    }

    @Test
    public void alertSettingsAreParsedFromTheServerNames() {
        // Server names map onto modes: geofence notifies, overspeed alerts, and the other two are
        // off.
        NotificationSettingsDto dto = GSON.fromJson("{\"geofence\":\"NOTIFICATION\",\"overspeed\":\"ALERT\","
                + "\"policy\":\"NONE\",\"maintenance\":\"NONE\"}", NotificationSettingsDto.class);
        Prefs prefs = Configuration.getPrefs(RuntimeEnvironment.getApplication());
        prefs.setAlertsSettings(AlertSettings.fromDto(dto));

        AlertSettings stored = prefs.getAlertsSettings();
        // One geofence setting covers both the enter and exit types; the visible types add the
        // overspeed type, which is in ALERT mode.
        assertEquals(EnumSet.of(Alert.Type.GEO_FENCE_ENTER, Alert.Type.GEO_FENCE_EXIT), stored.getNotificationAlertTypes());
        assertEquals(EnumSet.of(Alert.Type.GEO_FENCE_ENTER, Alert.Type.GEO_FENCE_EXIT, Alert.Type.OVERSPEED),
                stored.getVisibleAlertTypes());

        // An unknown mode name such as SMS makes fromDto throw IllegalArgumentException.
        try {
            AlertSettings.fromDto(GSON.fromJson("{\"geofence\":\"SMS\",\"overspeed\":\"ALERT\","
                    + "\"policy\":\"NONE\",\"maintenance\":\"NONE\"}", NotificationSettingsDto.class));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void sessionUserPermissionsKeepOnlyKnownNames() {
        UserDto user = GSON.fromJson("{\"id\":1,\"login\":\"a@b.c\",\"isManager\":true,"
                + "\"userGroup\":{\"permissions\":[\"ALERTS_READ\",\"TELEPORT\",\"ALLOW_MOBILE\"]}}", UserDto.class);
        // What the session check of ServerSyncService stores, and SessionChecker reads back.
        Prefs prefs = Configuration.getPrefs(RuntimeEnvironment.getApplication());
        prefs.setUserPermissions(user.getUserGroup().getPermissions());

        // TELEPORT is dropped; only the two names that match a UserPermission are kept.
        assertEquals(EnumSet.of(UserPermission.ALERTS_READ, UserPermission.ALLOW_MOBILE), prefs.getUserPermissions());
    }

    @Test
    public void alertsAreStoredAndTrimmedByAlertsHistoryStart() {
        // Alerts 1 and 2 are a day old and 3 is 400 days old; LOW_BATTERY is expected to come back
        // as OTHER.
        List<AlertDto> alerts = GSON.fromJson("[{\"id\":1,\"time\":\"" + daysAgo(1) + "\",\"type\":\"MAINTENANCE_REQUIRED\","
                + "\"deviceId\":7,\"positionId\":70,\"maintenance\":{\"serviceInterval\":15000.0,\"lastService\":120000.0}},"
                + "{\"id\":2,\"time\":\"" + daysAgo(1) + "\",\"type\":\"LOW_BATTERY\",\"deviceId\":7,\"positionId\":71},"
                + "{\"id\":3,\"time\":\"" + daysAgo(400) + "\",\"type\":\"OVERSPEED\",\"deviceId\":7,\"positionId\":72,\"speed\":93.0}]",
                new TypeToken<List<AlertDto>>() {}.getType());
        for (AlertDto dto : alerts)
            db.getAlertDao().createIfNotExists(Alert.fromDto(dto));

        // Cuts by Configuration's alerts history start, which here removes only the 400-day-old
        // alert.
        db.getAlertDao().deleteTooOld();

        List<Alert> kept = db.getAlertDao().queryForAll();
        assertEquals(2, kept.size());
        // queryForAll is not relied on for order, so each alert is picked out by id.
        Alert maintenance = kept.get(0).getId() == 1 ? kept.get(0) : kept.get(1);
        Alert other = kept.get(0).getId() == 2 ? kept.get(0) : kept.get(1);
        assertEquals(Alert.Type.MAINTENANCE_REQUIRED, maintenance.getType());
        assertEquals(15000.0, maintenance.getServiceInterval(), 1e-9);
        assertEquals(7, maintenance.getDevice().getId());
        assertEquals(Alert.Type.OTHER, other.getType());
        // An id that was never stored reads back as null.
        assertNull(db.getAlertDao().queryForId(99));
    }

    /** A table the old version did not have yet does not stop the upgrade dropping the rest. */
    @Test
    public void upgradeDropsEveryTableThoughOneIsNotThereYet() throws Exception {
        // One alert is stored so that the count afterwards shows the upgrade emptied its table.
        db.getAlertDao().createIfNotExists(Alert.fromDto(GSON.fromJson("{\"id\":2,\"time\":\"" + daysAgo(1)
                + "\",\"type\":\"LOW_BATTERY\",\"deviceId\":7,\"positionId\":71}", AlertDto.class)));
        OrmHelper helper = (OrmHelper) db;
        // One table is removed first, as if the older schema lacked it.
        TableUtils.dropTable(helper.getConnectionSource(), DeviceIcon.class, false);

        // The upgrade from version 1 to 2 must still drop the other tables and leave them usable,
        // so the alerts table counts 0 rather than failing.
        helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 1, 2);
        assertEquals(0, db.getAlertDao().countOf());
    }

    /**
     * Geofence JSON with one point at the given latitude and always id 5, so two calls describe
     * the same fence before and after a change.
     */
    private static GeoFenceDto geofence(double latitude, long deviceId) {
        return GSON.fromJson("{\"id\":5,\"geofenceName\":\"Park\",\"color\":\"43A047\",\"type\":\"POLYGON\",\"allDevices\":false,\"radius\":0,"
                + "\"points\":[{\"latitude\":" + latitude + ",\"longitude\":21.0}],\"deviceIds\":[" + deviceId + "]}", GeoFenceDto.class);
    }

    @Test
    public void geofenceUpdatedFromTheServerSendsItsNewPoints() {
        Geofence park = Geofence.fromDto(geofence(52.1, 7));
        assertEquals(52.1, park.getPoints().get(0).getLatitude(), 1e-9);
        // updateFromDto replaces the points, so toEditDto sends 52.2 and not the 52.1 from
        // fromDto.
        park.updateFromDto(geofence(52.2, 7));
        assertEquals(52.2, park.toEditDto().getPoints().get(0).getLatitude(), 1e-9);
    }

    @Test
    public void deviceModelKeepsItsCommandParametersOfKnownTypes() {
        // Four parameters, of integer, interval, string and date types.
        DeviceModelDto dto = GSON.fromJson("{\"id\":3,\"modelName\":\"PT-1\",\"imageUrl\":\"http://127.0.0.1/m.png\","
                + "\"isDeleted\":false,\"commandTypes\":[{\"id\":1,\"commandName\":\"interval\",\"isTCP\":true,"
                + "\"commandParameters\":["
                + "{\"id\":1,\"parameterName\":\"count\",\"valueType\":\"integer\",\"constraints\":[{\"constraintType\":\"GTE\",\"constraintValue\":\"5\"}]},"
                + "{\"id\":2,\"parameterName\":\"every\",\"valueType\":\"interval\",\"constraints\":[]},"
                + "{\"id\":3,\"parameterName\":\"phone\",\"valueType\":\"string\",\"constraints\":[{\"constraintType\":\"INPUT_METHOD\",\"constraintValue\":\"phone\"}]},"
                + "{\"id\":4,\"parameterName\":\"when\",\"valueType\":\"date\",\"constraints\":[]}]}]}",
                DeviceModelDto.class);
        db.getDeviceModelDao().createOrUpdate(DeviceModel.fromDto(dto));

        List<CommandParameter> params = db.getDeviceModelDao().queryForId(3L).getCommandTypes().get(0).getParameters();
        // The date parameter is dropped, leaving the other three in order.
        assertEquals(3, params.size());
        // The GTE constraint of 5 becomes the minimum.
        assertEquals(5, ((IntegerParameter) params.get(0)).getMin());
        assertTrue(params.get(1) instanceof IntervalParameter);
        assertEquals("phone", params.get(2).getName());
        // The INPUT_METHOD value phone maps to the phone input class.
        assertEquals(InputType.TYPE_CLASS_PHONE, ((StringParameter) params.get(2)).getInputType());
    }

    @Test
    public void deviceModelWithItsImageCanBeSerialized() throws Exception {
        DeviceModel model = new DeviceModel.Builder().image(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)).build();
        // ObjectOutputStream throws if any field reachable from the model, the bitmap included,
        // cannot be serialized, so finishing without an exception is the check.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(model);
    }
}
