/*
 * Gives device icons the DaoBase operations over their ORMLite DAO, adding no queries or result
 * preparation of its own.
 */
package pl.talrotro.trackman.db.daos;

import com.j256.ormlite.dao.Dao;

import java.util.List;

import pl.talrotro.trackman.db.model.DeviceIcon;

public class DeviceIconDao extends DaoBase<DeviceIcon> {
    public DeviceIconDao(Dao<DeviceIcon, Long> dao) {
        super(dao);
    }

    @Override
    public List<DeviceIcon> queryForVisible() {
        return null;
    }
}
