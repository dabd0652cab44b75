/*
 * Stores geofences through ORMLite and keeps their device links in a separate join table. Both
 * query methods run raw SQL that keeps only geofences that have a type and are either flagged for
 * all devices or linked to a matching device. Each row then goes through the prepareResult hook,
 * which yields null for route-only geofences. createOrUpdate writes the geofence first and then
 * replaces all of its link rows with the ones it carries.
 */
package pl.talrotro.trackman.db.daos;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.db.model.GeofenceDevice;

public class GeofenceDao extends DaoBase<Geofence> {
	private Dao<GeofenceDevice, Long> geofenceDevices;

	public GeofenceDao(Dao<Geofence, Long> dao, Dao<GeofenceDevice, Long> geofenceDevices) {
		super(dao);
		this.geofenceDevices = geofenceDevices;
	}

	@Override
	public List<Geofence> queryForVisible() {
		// The left joins keep geofences that have no links, and distinct collapses repeats: a
		// geofence linked to two active devices joins into two rows but comes back once.
		String sql = String.format("select distinct g.* " +
				"from %s g " +
				"left outer join %s gd " +
				"on gd.%s = g.%s " +
				"left outer join %s d " +
				"on d.%s = gd.%s " +
				"where g.%s is not null " +
				"and (g.%s = 1 or d.%s = 1)",
			Geofence.TABLE_NAME,
			GeofenceDevice.TABLE_NAME, GeofenceDevice.GEOFENCE_ID, Geofence.ID,
			Device.TABLE_NAME, Device.ID, GeofenceDevice.DEVICE_ID,
			Geofence.TYPE,
			Geofence.ALL_DEVICES, Device.IS_ACTIVE);
		try {
			List<Geofence> result = dao.queryRaw(sql, dao.getRawRowMapper()).getResults();
			return prepareResult(result);
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void createOrUpdate(Geofence data) {
		// A geofence without a type is neither saved nor has its links touched, which matches the
		// queries, since they exclude untyped rows anyway.
		if (data.getType() == null)
			return;
		super.createOrUpdate(data);

		try {
			// Deleting before re-creating makes links that were dropped from the geofence
			// disappear. An SQLException is only printed, so the geofence row stays written even
			// if its links are not.
			DeleteBuilder<GeofenceDevice, Long> delete = geofenceDevices.deleteBuilder();
			delete.where().eq(GeofenceDevice.GEOFENCE_ID, data.getId());
			delete.delete();
			for (GeofenceDevice gd : data.getDevices()) {
				geofenceDevices.create(gd);
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<Geofence> queryByDeviceId(long deviceId) {
		String sql = String.format("select distinct g.* " +
				"from %s g " +
				"where g.%s is not null " +
				"and (g.%s = 1 or exists(" +
					"select id from %s gd where gd.%s = g.%s and gd.%s = ?" +
				"))",
			Geofence.TABLE_NAME, Geofence.TYPE, Geofence.ALL_DEVICES, GeofenceDevice.TABLE_NAME, GeofenceDevice.GEOFENCE_ID, Geofence.ID, GeofenceDevice.DEVICE_ID);
		try {
			// The device id is bound as text to the single ? placeholder in the exists subquery.
			List<Geofence> result = dao.queryRaw(sql, dao.getRawRowMapper(), Long.toString(deviceId)).getResults();
			return prepareResult(result);
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected Geofence prepareResult(Geofence data) throws SQLException {
		// A missing row and a route-only geofence both give null, so callers see them the same
		// way.
		if (data == null || data.isRouteOnly())
			return null;
		return data;
	}

}
