/*
 * Queries and prunes stored positions. The constructor builds two archive queries once, one
 * limited to valid positions and one not. Each holds SelectArg placeholders that prepare fills
 * with a device id and a time range, and then returns the same prepared statement. removeTooOld
 * deletes positions older than a cutoff, keeping the ids it is given.
 */
package pl.talrotro.trackman.db.daos;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Set;

import pl.talrotro.trackman.db.model.Position;

public class PositionDao extends DaoBase<Position> {

	/**
	 * Filters by device and device time and orders by device time ascending. SQL between includes
	 * both ends, so positions stamped exactly at from or to are returned.
	 */
	private static class ArchivePositionsQuery {

		private SelectArg deviceId;
		private SelectArg from;
		private SelectArg to;
		private PreparedQuery<Position> query;

		public ArchivePositionsQuery(QueryBuilder<Position, Long> builder, boolean applyInvalid) throws SQLException {
			deviceId = new SelectArg();
			from = new SelectArg();
			to = new SelectArg();

			Where<Position, Long> where = builder.where()
					.eq(Position.DEVICE_ID, deviceId)
					.and().between(Position.DEVICE_TIME, from, to);
			if (applyInvalid) {
				where.and().eq(Position.IS_VALID, true);
			}
			builder.orderBy(Position.DEVICE_TIME, true);

			query = builder.prepare();
		}

		/**
		 * Only the bound values change between calls. The arguments live in fields shared by every
		 * call, so calls with different ranges must not run at the same time on one instance.
		 */
		public PreparedQuery<Position> prepare(long deviceId, Date from, Date to) throws SQLException {
			this.deviceId.setValue(deviceId);
			this.from.setValue(from);
			this.to.setValue(to);
			return query;
		}
	}

	private ArchivePositionsQuery archivePositions;
	private ArchivePositionsQuery allArchivePositions;

	public PositionDao(Dao<Position, Long> dao) {
		super(dao);
		try {
			archivePositions = new ArchivePositionsQuery(dao.queryBuilder(), true);
			allArchivePositions = new ArchivePositionsQuery(dao.queryBuilder(), false);
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Position> queryForVisible() {
		// Positions are not filtered, so every stored position counts as visible.
		return queryForAll();
	}

	public List<Position> queryForArchivePositions(long deviceId, Date from, Date to) {
		try {
			return dao.query(archivePositions.prepare(deviceId, from, to));
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public List<Position> queryForAllArchivePositions(long deviceId, Date from, Date to) {
		try {
			return dao.query(allArchivePositions.prepare(deviceId, from, to));
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void removeTooOld(Date date, Set<Long> exceptionIds) {
		DeleteBuilder<Position, Long> delete = dao.deleteBuilder();
		try {
			Where<Position, Long> where = delete.where().lt(Position.DEVICE_TIME, date);
			// An empty set adds no notIn clause. For example, a cutoff of now minus seven days
			// with exceptions {5, 9} deletes every older row except ids 5 and 9, while an empty
			// set deletes every older row.
			if (!exceptionIds.isEmpty()) {
				where.and().notIn(Position.ID, exceptionIds);
			}
			delete.delete();
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
