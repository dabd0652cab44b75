/*
 * Records synchronization events and looks up when each type last ran. One prepared query, built
 * in the constructor, selects the newest event of a type. getLastSynchronization binds the type,
 * runs that query and returns the event's time, or null. clear removes every event except four
 * kept types.
 */
package pl.talrotro.trackman.db.daos;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import pl.talrotro.trackman.db.model.SynchronizationEvent;
import pl.talrotro.trackman.db.model.SynchronizationEvent.Type;

public class SynchronizationDao extends DaoBase<SynchronizationEvent> {

	private static class LastSynchronizationQuery {
		private final SelectArg synchronizationType = new SelectArg();
		private final PreparedQuery<SynchronizationEvent> query;

		public LastSynchronizationQuery(QueryBuilder<SynchronizationEvent, Long> builder) throws SQLException {
			// Sorting by time descending with a limit of one leaves only the latest event of the
			// bound type.
			builder.where().eq(SynchronizationEvent.TYPE, synchronizationType);
			builder.orderBy(SynchronizationEvent.TIME, false);
			builder.limit(1L);
			query = builder.prepare();
		}

		/**
		 * The same SelectArg is reused by every call, so lookups for different types on one
		 * instance must not overlap.
		 */
		public PreparedQuery<SynchronizationEvent> prepare(Type type) {
			synchronizationType.setValue(type);
			return query;
		}
	}

	private final LastSynchronizationQuery lastSynchronization;

	public SynchronizationDao(Dao<SynchronizationEvent, Long> dao) {
		super(dao);
		try {
			lastSynchronization = new LastSynchronizationQuery(dao.queryBuilder());
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<SynchronizationEvent> queryForVisible() {
		return null;
	}

	public Date getLastSynchronization(Type type) {
		try {
			List<SynchronizationEvent> list = dao.query(lastSynchronization.prepare(type));
			// Null means no event of this type has been recorded, or it was removed by clear.
			if (list.isEmpty())
				return null;
			return list.get(0).getTime();
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void clear() {
		DeleteBuilder<SynchronizationEvent, Long> delete = dao.deleteBuilder();
		try {
			// Events of APP_VERSION, STRINGS, DEVICE_MODELS and DEVICE_ICONS are kept. Every other
			// type is deleted, so its last synchronization reads null afterwards.
			delete.where().notIn(SynchronizationEvent.TYPE,
				EnumSet.of(
					Type.APP_VERSION,
					Type.STRINGS,
					Type.DEVICE_MODELS,
					Type.DEVICE_ICONS
				)
			);
			delete.delete();
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
