/*
 * Gives stored BleDevice rows the DaoBase operations, with visibility meaning the rows of one
 * user. The user id lives in a SelectArg bound into a query prepared once, so setUserId changes
 * what every later queryForVisible returns.
 */
package pl.talrotro.trackman.db.daos;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.ArgumentHolder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import pl.talrotro.trackman.db.model.BleDevice;

public class BleDeviceDao extends DaoBase<BleDevice> {
    /**
     * One holder shared by all calls of this DAO; the value last passed to setUserId applies to
     * every query until changed.
     */
    private final ArgumentHolder userId;
    private final PreparedQuery<BleDevice> visibleBles;

    public BleDeviceDao(Dao<BleDevice, Long> dao) {
        super(dao);
        try {
            userId = new SelectArg();
            visibleBles = dao.queryBuilder()
                    .where()
                    .eq(BleDevice.USER_ID, userId)
                    .prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void setUserId(long uid) {
        this.userId.setValue(uid);
    }

    @Override
    public List<BleDevice> queryForVisible() {
        try {
            return dao.query(visibleBles);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Inserts without the existence check that createIfNotExists does; a database error comes back
     * as RuntimeException.
     */
    public void create(BleDevice d) {
        try {
            dao.create(d);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
