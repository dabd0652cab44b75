/*
 * Wraps an ORMLite DAO keyed by Long, turning checked database failures into RuntimeException, and
 * gives subclasses a per-row prepareResult hook that queryForAll and queryForId run on loaded
 * rows. The ID constant names the key column used by the id-set and delete-unknown queries and by
 * subclass updates, while each subclass decides what queryForVisible returns.
 */
package pl.talrotro.trackman.db.daos;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public abstract class DaoBase<T> {
    /**
     * Literal key column name; any entity used with queryForIdSet, deleteUnknown or an id-based
     * update must have a column named exactly this.
     */
    public static final String ID = "ID";
    protected final Dao<T, Long> dao;

    public DaoBase(Dao<T, Long> dao) {
        this.dao = dao;
    }

    public List<T> queryForAll() {
        try {
            return prepareResult(dao.queryForAll());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * What counts as visible is defined by each subclass.
     */
    public abstract List<T> queryForVisible();

    public boolean idExists(long id) {
        try {
            return dao.idExists(id);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public T queryForId(long id) {
        try {
            T result = dao.queryForId(id);
            // ORMLite gives null for a missing id and the hook receives it, so hooks must accept
            // null; the loaded object is returned, so a hook takes effect only by changing it in
            // place.
            prepareResult(result);
            return result;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Set<Long> queryForIdSet() {
        try {
            HashSet<Long> result = new HashSet<>();
            // Only the ID column is selected, so the loaded entities are partial and serve only to
            // extract their ids.
            for (T elem : dao.queryBuilder().selectColumns(ID).query())
                result.add(dao.extractId(elem));
            return result;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void createIfNotExists(final Iterable<T> items) {
        try {
            // The loop runs inside ORMLite's batch call; the first failing element stops the rest
            // and the error is rethrown wrapped.
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (T elem : items)
                        createIfNotExists(elem);

                    return null;
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void createIfNotExists(T elem) {
        try {
            dao.createIfNotExists(elem);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void createOrUpdate(T elem) {
        try {
            dao.createOrUpdate(elem);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * No batch here: each item goes through createOrUpdate(T), so a subclass override such as
     * DeviceDao's runs for every item.
     */
    public void createOrUpdate(Iterable<T> items) {
        for (T t : items)
            createOrUpdate(t);
    }

    public long countOf() {
        try {
            return dao.countOf();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void deleteAll() {
        try {
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void delete(T item) {
        try {
            dao.delete(item);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void deleteById(long id) {
        try {
            dao.deleteById(id);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean deleteUnknown(Set<Long> ids) {
        try {
            DeleteBuilder<T, Long> db = dao.deleteBuilder();
            // With stored ids 1, 2 and 3 and ids holding 2 and 3, only row 1 is deleted and true
            // is returned; false means nothing was removed.
            db.where().notIn(ID, ids);
            return db.delete() > 0;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    protected List<T> prepareResult(Iterable<T> input) throws SQLException {
        List<T> result = new ArrayList<>();
        for (T dev : input) {
            dev = prepareResult(dev);
            // Items the per-row hook turns into null are left out, so the result can be shorter
            // than the input.
            if (dev != null)
                result.add(dev);
        }
        return result;
    }

    /**
     * Default hook returns the row unchanged; subclasses override it to load related data.
     */
    protected T prepareResult(T dev) throws SQLException {
        return dev;
    }
}
