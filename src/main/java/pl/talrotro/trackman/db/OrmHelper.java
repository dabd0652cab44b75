/*
 * Opens the app's SQLite database through ORMLite, builds or rebuilds its tables, and acts as the
 * production IDbContext. The constructor builds the app DAO wrappers once from ORMLite's
 * per-entity DAOs, sharing the Device, Position and Geofence ones between several wrappers, and
 * most getters simply return those instances. Tables come from the CLASSES list: onCreate creates
 * any that are missing, onUpgrade drops all but BleDevice and then calls onCreate, and onOpen
 * turns on foreign-key enforcement for writable connections.
 */
package pl.talrotro.trackman.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import pl.talrotro.trackman.db.daos.AlertDao;
import pl.talrotro.trackman.db.daos.BleDeviceDao;
import pl.talrotro.trackman.db.daos.DeviceDao;
import pl.talrotro.trackman.db.daos.DeviceIconDao;
import pl.talrotro.trackman.db.daos.GeofenceDao;
import pl.talrotro.trackman.db.daos.LocalizedStringDao;
import pl.talrotro.trackman.db.daos.PositionDao;
import pl.talrotro.trackman.db.daos.StatusDao;
import pl.talrotro.trackman.db.daos.SynchronizationDao;
import pl.talrotro.trackman.db.model.Alert;
import pl.talrotro.trackman.db.model.BleDevice;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.DeviceIcon;
import pl.talrotro.trackman.db.model.DeviceModel;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.db.model.GeofenceDevice;
import pl.talrotro.trackman.db.model.LocalizedString;
import pl.talrotro.trackman.db.model.Position;
import pl.talrotro.trackman.db.model.StatusEntry;
import pl.talrotro.trackman.db.model.SynchronizationEvent;

public class OrmHelper extends OrmLiteSqliteOpenHelper implements IDbContext {

    /**
     * File name handed to SQLiteOpenHelper; changing it opens a new, empty database instead of the
     * existing one.
     */
    public static final String DATABASE_NAME = "AutoGTS.db";
    /**
     * Raising this number makes the framework call onUpgrade on the next open, which throws away
     * the rows of every table except BleDevice.
     */
    public static final int DATABASE_VERSION = 28;

    private final DeviceDao deviceDao;
    private final PositionDao positionDao;
    private final GeofenceDao geofenceDao;
    private final SynchronizationDao synchronizationDao;
    private final AlertDao alertDao;
    private final LocalizedStringDao localizedStringDao;
    private final DeviceIconDao deviceIconDao;
    private final StatusDao statusDao;
    private final BleDeviceDao bleDeviceDao;

    /**
     * Entities whose tables onCreate builds and onUpgrade drops; an entity missing from this list
     * never gets a table.
     */
    private static final Class[] CLASSES = {
            Device.class,
            Position.class,
            Geofence.class,
            GeofenceDevice.class,
            SynchronizationEvent.class,
            LocalizedString.class,
            DeviceModel.class,
            DeviceIcon.class,
            Alert.class,
            StatusEntry.class,
            BleDevice.class
    };

    public OrmHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // getDao throws the checked SQLException; wrapping it makes construction fail outright, so
        // no helper with unset DAO fields is ever returned.
        try {
            // The Device and Position DAOs are fetched once and shared: DeviceDao saves and
            // reloads last positions through the same Position DAO that PositionDao and AlertDao
            // use.
            Dao<Device, Long> deviceOrmDao = getDao(Device.class);
            Dao<Position, Long> positionOrmDao = getDao(Position.class);
            deviceDao = new DeviceDao(deviceOrmDao, positionOrmDao);
            positionDao = new PositionDao(positionOrmDao);
            Dao<Geofence, Long> geofenceOrmDao = getDao(Geofence.class);
            Dao<GeofenceDevice, Long> geofenceDeviceOrmDao =
                    getDao(GeofenceDevice.class);
            geofenceDao = new GeofenceDao(geofenceOrmDao, geofenceDeviceOrmDao);
            Dao<SynchronizationEvent, Long> synchronizationEventDao =
                    getDao(SynchronizationEvent.class);
            synchronizationDao = new SynchronizationDao(synchronizationEventDao);
            Dao<Alert, Long> alertOrmDao = getDao(Alert.class);
            // AlertDao reuses the device, geofence and position DAOs built above, reading history
            // length from devices and refreshing geofences and positions of alerts.
            alertDao = new AlertDao(alertOrmDao, deviceOrmDao, geofenceOrmDao, positionOrmDao);
            final Dao<LocalizedString, Long> stringOrmDao = getDao(LocalizedString.class);
            localizedStringDao = new LocalizedStringDao(stringOrmDao);
            final Dao<DeviceIcon, Long> iconOrmDao = getDao(DeviceIcon.class);
            deviceIconDao = new DeviceIconDao(iconOrmDao);
            // StatusDao and BleDeviceDao get their ORMLite DAOs inline, as no other wrapper needs
            // them.
            this.statusDao = new StatusDao(getDao(StatusEntry.class));
            this.bleDeviceDao = new BleDeviceDao(getDao(BleDevice.class));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // BleDevice table survives upgrades, so it may already exist here
            for (Class clazz : CLASSES) {
                TableUtils.createTableIfNotExists(connectionSource, clazz);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {

            for (Class c : CLASSES) {
                // BleDevice is skipped so its rows outlive the upgrade; because onCreate only
                // creates missing tables, that table also keeps its old schema. The true argument
                // asks ORMLite to ignore drop errors.
                if (!BleDevice.class.equals(c))
                    TableUtils.dropTable(connectionSource, c, true);
            }
        } catch (SQLException e) {
            // Drop errors, such as a table that does not exist yet, are ignored table by table,
            // so every other table is still dropped before onCreate runs.
            e.printStackTrace();
        }
        // Runs after the drop attempts even when one threw, rebuilding the dropped tables from the
        // current entity definitions; their former rows are gone.
        onCreate(sqLiteDatabase, connectionSource);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // The base class runs first; then foreign-key enforcement, which SQLite keeps off per
        // connection by default, is switched on at every open.
        super.onOpen(db);
        // Only a writable connection gets the setting; read-only opens leave it unchanged.
        if (!db.isReadOnly()) {
            db.setForeignKeyConstraintsEnabled(true);
        }
    }

    @Override
    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    @Override
    public PositionDao getPositionDao() {
        return positionDao;
    }

    @Override
    public GeofenceDao getGeofenceDao() {
        return geofenceDao;
    }

    @Override
    public SynchronizationDao getSynchronizationDao() {
        return synchronizationDao;
    }

    @Override
    public AlertDao getAlertDao() {
        return alertDao;
    }

    @Override
    public LocalizedStringDao getLocalizedStringDao() {
        return localizedStringDao;
    }

    @Override
    public StatusDao getStatusDao() {
        return statusDao;
    }

    @Override
    public RuntimeExceptionDao<DeviceModel, Long> getDeviceModelDao() {
        // Unlike the other getters, this DAO is fetched from the helper on each call rather than
        // built in the constructor, and it rethrows SQLException unchecked.
        return getRuntimeExceptionDao(DeviceModel.class);
    }

    @Override
    public DeviceIconDao getDeviceIconDao() {
        return deviceIconDao;
    }

    @Override
    public BleDeviceDao getBleDeviceDao() {
        return bleDeviceDao;
    }
}
