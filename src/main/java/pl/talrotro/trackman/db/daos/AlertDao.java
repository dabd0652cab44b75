/*
 * Reads and prunes alert rows, filling each returned alert's geofence and position from their own
 * tables through shared DAOs. Device alerts are limited to that device's own history window,
 * counted back from now in days, while deleteTooOld cuts at the app-wide start taken from
 * Configuration; both compare against the TIME column.
 */
package pl.talrotro.trackman.db.daos;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Alert;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.db.model.Position;

public class AlertDao extends DaoBase<Alert> {

    /**
     * Used only to read a device's history length when building the time window.
     */
    private final Dao<Device, Long> devices;
    private final Dao<Geofence, Long> geofences;
    private final Dao<Position, Long> positions;

    public AlertDao(Dao<Alert, Long> dao, Dao<Device, Long> devices, Dao<Geofence, Long> geofences,
                    Dao<Position, Long> positions) {
        super(dao);
        this.devices = devices;
        this.geofences = geofences;
        this.positions = positions;
    }

    /**
     * An unknown device id gives an empty list rather than an error; an empty types set means no
     * type filter.
     */
    public List<Alert> queryForDeviceAlerts(long deviceId, Set<Alert.Type> types) {
        try {
            final Calendar cal = Calendar.getInstance();
            final Device d = devices.queryForId(deviceId);
            if (d == null) {
                return Collections.emptyList();
            }
            // With a history length of 7 and now being noon on the 10th, the cutoff becomes noon
            // on the 3rd; only alerts strictly later are kept, with the month rolling back when
            // needed.
            cal.add(Calendar.DAY_OF_MONTH, -d.getHistoryLength());

            QueryBuilder<Alert, Long> qb = dao.queryBuilder();
            Where<Alert, Long> wb = qb.where().eq(Alert.DEVICE_ID, deviceId).and()
                    .gt(Alert.TIME, cal.getTime());
            if (!types.isEmpty())
                wb.and().in(Alert.TYPE, types);

            // Newest alerts first.
            qb.orderBy(Alert.TIME, false);
            final List<Alert> result = dao.query(qb.prepare());
            // The list overload refreshes each alert in place, so the queried list itself is
            // returned already prepared.
            prepareResult(result);
            return result;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Alert> queryForVisible() {
        return null;
    }

    @Override
    protected Alert prepareResult(Alert input) throws SQLException {
        if (input == null)
            return null;
        geofences.refresh(input.getGeofence());
        positions.refresh(input.getPosition());
        return input;
    }

    public void deleteTooOld() {
        try {
            DeleteBuilder<Alert, Long> db = dao.deleteBuilder();
            // Strictly earlier than the history start; an alert exactly at the start is kept.
            db.where().lt(Alert.TIME, Configuration.getAlertsHistoryStart());
            db.delete();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes every alert of the device regardless of age.
     */
    public void deleteByDevice(long devId) {
        try {
            DeleteBuilder<Alert, Long> db = dao.deleteBuilder();
            db.where().eq(Alert.DEVICE_ID, devId);
            db.delete();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
