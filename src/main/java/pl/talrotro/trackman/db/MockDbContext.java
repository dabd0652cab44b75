/*
 * Holds DAOs handed in from outside through setters and returns them through the IDbContext
 * getters, with no database of its own behind it. A getter returns whatever its matching setter
 * last stored, or null if that setter was never called, so code using this context sees only the
 * DAOs wired in beforehand. No copying or checking happens on the way in or out.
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

public class MockDbContext implements IDbContext {

    private DeviceDao deviceDao;
    private PositionDao positionDao;
    private GeofenceDao geofenceDao;
    /**
     * Set through setSyncDao and read through getSynchronizationDao; the names differ, so search
     * by field when wiring it.
     */
    private SynchronizationDao syncDao;
    private AlertDao alertDao;
    /**
     * Set through setStringDao and read through getLocalizedStringDao.
     */
    private LocalizedStringDao stringDao;
    /**
     * A plain ORMLite runtime-exception DAO rather than a DaoBase subclass, matching the
     * IDbContext signature.
     */
    private RuntimeExceptionDao<DeviceModel, Long> deviceModelDao;
    private DeviceIconDao deviceIconDao;
    private BleDeviceDao bleDeviceDao;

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
        return syncDao;
    }

    @Override
    public AlertDao getAlertDao() {
        return alertDao;
    }

    @Override
    public LocalizedStringDao getLocalizedStringDao() {
        return stringDao;
    }

    @Override
    public StatusDao getStatusDao() {
        return null;
    }

    @Override
    public RuntimeExceptionDao<DeviceModel, Long> getDeviceModelDao() {
        return deviceModelDao;
    }

    @Override
    public DeviceIconDao getDeviceIconDao() {
        return deviceIconDao;
    }

    @Override
    public BleDeviceDao getBleDeviceDao() {
        return bleDeviceDao;
    }

    /**
     * Setters accept null and replace any earlier value; the fields are not final, so they can be
     * rewired at any time after construction.
     */
    public void setDeviceDao(DeviceDao deviceDao) {
        this.deviceDao = deviceDao;
    }

    public void setPositionDao(PositionDao positionDao) {
        this.positionDao = positionDao;
    }

    public void setGeofenceDao(GeofenceDao geofenceDao) {
        this.geofenceDao = geofenceDao;
    }

    public void setSyncDao(SynchronizationDao syncDao) {
        this.syncDao = syncDao;
    }

    public void setAlertDao(AlertDao alertDao) {
        this.alertDao = alertDao;
    }

    public void setStringDao(LocalizedStringDao stringDao) {
        this.stringDao = stringDao;
    }

    public void setDeviceModelDao(RuntimeExceptionDao<DeviceModel, Long> deviceModelDao) {
        this.deviceModelDao = deviceModelDao;
    }

    public void setDeviceIconDao(DeviceIconDao deviceIconDao) {
        this.deviceIconDao = deviceIconDao;
    }

    public void setBleDeviceDao(BleDeviceDao bleDeviceDao) {
        this.bleDeviceDao = bleDeviceDao;
    }
}
