/*
 * Declares the DAO getters the app reads and writes through, one per stored entity, implemented
 * both by the SQLite-backed OrmHelper and by the setter-filled MockDbContext. Device models come
 * back as a plain ORMLite RuntimeExceptionDao, which throws unchecked exceptions instead of
 * SQLException, rather than as a custom DAO wrapper.
 */
package pl.talrotro.trackman.db;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import pl.talrotro.trackman.db.daos.AlertDao;
import pl.talrotro.trackman.db.daos.BleDeviceDao;
import pl.talrotro.trackman.db.daos.DeviceDao;
import pl.talrotro.trackman.db.daos.DeviceIconDao;
import pl.talrotro.trackman.db.daos.GeofenceDao;
import pl.talrotro.trackman.db.daos.LocalizedStringDao;
import pl.talrotro.trackman.db.daos.PositionDao;
import pl.talrotro.trackman.db.daos.StatusDao;
import pl.talrotro.trackman.db.daos.SynchronizationDao;
import pl.talrotro.trackman.db.model.DeviceModel;

public interface IDbContext {

    public DeviceDao getDeviceDao();

    public PositionDao getPositionDao();

    public GeofenceDao getGeofenceDao();

    public SynchronizationDao getSynchronizationDao();

    public AlertDao getAlertDao();

    public LocalizedStringDao getLocalizedStringDao();

    public StatusDao getStatusDao();

    public RuntimeExceptionDao<DeviceModel, Long> getDeviceModelDao();

    public DeviceIconDao getDeviceIconDao();

    public BleDeviceDao getBleDeviceDao();
}
