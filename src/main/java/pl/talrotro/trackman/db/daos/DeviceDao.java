/*
 * Stores devices together with their last position and loads that position back into each device
 * it returns. A device is visible when it is active, not blocked and has a last position; raw
 * queries collect the last-position and custom-icon ids still referenced by devices, and two bulk
 * updates set the alert flag and the expiration-shown flag for a given set of ids.
 */
package pl.talrotro.trackman.db.daos;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Position;

public class DeviceDao extends DaoBase<Device> {
    /**
     * Same Position DAO that PositionDao uses; here it saves and reloads each device's last
     * position.
     */
    private final Dao<Position, Long> positions;
    private final PreparedQuery<Device> visibleDevices;

    public DeviceDao(Dao<Device, Long> dao, Dao<Position, Long> positions) {
        super(dao);
        this.positions = positions;
        try {
            // Built once in the constructor and reused on every call; the filter takes no
            // arguments, so it never changes.
            visibleDevices = dao.queryBuilder()
                    .where()
                    .eq(Device.IS_ACTIVE, true)
                    .and()
                    .isNotNull(Device.LAST_POSITION_ID)
                    .and()
                    .eq(Device.BLOCKED, false)
                    .prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void createOrUpdate(Device dev) {
        // The device row is written first and then its last position, if any; the two writes are
        // separate, so a failing position write leaves the device row already saved.
        super.createOrUpdate(dev);
        if (dev.getLastPosition() != null) {
            try {
                positions.createOrUpdate(dev.getLastPosition());
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public List<Device> queryForVisible() {
        try {
            List<Device> visible = dao.query(visibleDevices);
            // Loads last positions into the devices in place; the queried list is returned.
            prepareResult(visible);
            return visible;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public List<Device> queryForNotBlocked() {
        QueryBuilder<Device, Long> qb = dao.queryBuilder();
        try {
            // Unlike queryForVisible, this keeps inactive devices and devices without a last
            // position.
            qb.where().eq(Device.BLOCKED, false);
            List<Device> dev = qb.query();
            prepareResult(dev);
            return dev;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Set<Long> queryForLastPositionsIds() {
        try {
            // Raw SQL names the devices table and LAST_POSITION_ID column directly, so they must
            // match the mapped names; the set collapses a position shared by several devices into
            // one id.
            return new HashSet<>(dao.queryRaw("select LAST_POSITION_ID from devices " +
                    "where LAST_POSITION_ID is not null", new RawRowMapper<Long>() {
                @Override
                public Long mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    // Only one column is selected, so index 0 holds the id; the not-null filter
                    // keeps parseLong from ever seeing a missing value.
                    return Long.parseLong(resultColumns[0]);
                }
            }).getResults());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Set<Long> queryForCustomIconIds() {
        try {
            // Same pattern as above for CUSTOM_ICON_ID; duplicate icon ids across devices collapse
            // into one.
            return new HashSet<>(dao.queryRaw("select CUSTOM_ICON_ID from devices " +
                    "where CUSTOM_ICON_ID is not null", new RawRowMapper<Long>() {
                @Override
                public Long mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    return Long.parseLong(resultColumns[0]);
                }
            }).getResults());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Device prepareResult(Device dev) throws SQLException {
        // One Position query per device with a last-position id; if that position row is gone,
        // lastPosition becomes null.
        if (dev != null && dev.getLastPositionId() != null) {
            dev.setLastPosition(positions.queryForId(dev.getLastPositionId()));

        }
        return dev;
    }

    public void setAlertFlag(Set<Long> devIds) {
        try {
            UpdateBuilder<Device, Long> db = dao.updateBuilder();
            db.where().in(ID, devIds);
            // Listed devices get HAS_ALERTS set to true in one update; unlisted devices keep their
            // current flag.
            db.updateColumnValue(Device.HAS_ALERTS, true);
            db.update();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void markDevicesExpiration(Object[] devIds) {
        try {
            UpdateBuilder<Device, Long> db = dao.updateBuilder();
            db.where().in(ID, devIds);
            // The column is given as a literal here, so it must match the mapped column name
            // exactly.
            db.updateColumnValue("EXPIRATION_SHOWN", true);
            db.update();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

}
