/*
 * Keeps per-device status as key/value rows. queryForDeviceStatus gathers a device's rows into a
 * map. updateDeviceStatus replaces them all: it first deletes the device's rows, then inserts one
 * row for each map entry.
 */
package pl.talrotro.trackman.db.daos;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.talrotro.trackman.db.model.StatusEntry;

public class StatusDao extends DaoBase<StatusEntry>{

	public StatusDao(Dao<StatusEntry, Long> dao) {
		super(dao);
	}

	public Map<String, String> queryForDeviceStatus(long deviceId) {
		try {
			Map<String, String> map = new HashMap<String, String>();

			QueryBuilder<StatusEntry, Long> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq(StatusEntry.DEVICE_ID, deviceId);

			// If two rows share a key, the row read later overwrites the earlier one in the map.
			for (StatusEntry entry : queryBuilder.query())
				map.put(entry.getKey(), entry.getValue());

			return map;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void updateDeviceStatus(long deviceId, Map<String, String> newStatus) {
		try {
			DeleteBuilder<StatusEntry, Long> deleter = dao.deleteBuilder();
			deleter.where().eq(StatusEntry.DEVICE_ID, deviceId);
			// Deleting first makes keys missing from the new map disappear; an empty map leaves
			// the device with no status at all.
			deleter.delete();

			for (Map.Entry<String, String> status : newStatus.entrySet())
				createIfNotExists(new StatusEntry(deviceId, status.getKey(), status.getValue()));
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<StatusEntry> queryForVisible() {
		// Null is returned rather than a list, so callers of queryForVisible get nothing to
		// iterate here.
		return null;
	}
}
