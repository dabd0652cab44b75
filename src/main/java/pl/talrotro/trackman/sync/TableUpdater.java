package pl.talrotro.trackman.sync;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.talrotro.trackman.db.daos.DaoBase;
import pl.talrotro.trackman.db.model.IDbObject;
import pl.talrotro.trackman.sync.dtos.IDto;

/**
 * Utility used to update a whole given database table in one function call.
 * @param <T> Class of objects in database table.
 * @param <DTO> Class of DTO to synchronize with.
 */
public class TableUpdater<T extends IDbObject,DTO extends IDto> {
    private final DaoBase<T> dao;
    private final Resolver<DTO> resolver;
    private final Transformer<DTO,T> transformer;

    /**
     *
     * @param dao DAO used to access the table.
     * @param resolver Missing elements resolver.
     * @param transformer Transformer from DTO objects to table objects.
     */
    public TableUpdater(DaoBase<T> dao, Resolver<DTO> resolver, Transformer<DTO,T> transformer) {
        this.dao = dao;
        this.resolver = resolver;
        this.transformer = transformer;
    }

    /**
     * Updates the table with list of DTO objects.
     * All other objects in the table are deleted as unknown.
     * @param changedList List of DTO objects.
     */
    public void update(List<DTO> changedList) {
        Set<Long> ids = new HashSet<>();
        for(DTO dto: changedList) {
            ids.add(dto.getId());
        }
        updateChanged(changedList, ids);
    }

    /**
     *
     * @param changedList Changed DTO objects.
     * @param ids Ids of all objects that should be in the table; ids missing from the table are resolved.
     *            The set is modified in place.
     * @return true if any change was made to the table, false otherwise.
     */
    public boolean update(List<DTO> changedList, Set<Long> ids) {
        boolean anyChanged = updateChanged(changedList, ids);
        boolean anyUnknown = resolveUnknown(ids);
        return anyChanged || anyUnknown;
    }

    /**
     * Creates or updates each changed item, then deletes rows whose id is not in ids. An existing
     * row is updated in place; a new one comes from the transformer, and a null result is skipped.
     * Returns true whenever changedList is non-empty, even if nothing was actually written.
     */
    private boolean updateChanged(List<DTO> changedList, Set<Long> ids) {
        for(DTO item: changedList) {
            T dbItem = dao.queryForId(item.getId());
            if(dbItem != null)
                dbItem.updateFromDto(item);
            else
                dbItem = transformer.transform(item);
            if(dbItem != null)
                dao.createOrUpdate(dbItem);
        }

        // Deletion runs after the upserts, so every id in changedList has to be in ids or the row
        // just written may be removed. The single-argument update builds ids from the list for
        // that reason.
        boolean anyChanged = dao.deleteUnknown(ids);
        return !changedList.isEmpty() || anyChanged;
    }

    /**
     * Removes ids already present in the table, so the set keeps only missing ids. Each missing id
     * is then fetched through the resolver; as in updateChanged, a null from the transformer is
     * skipped. Returns true if any id was missing, even if the resolver returned null for it.
     */
    private boolean resolveUnknown(Set<Long> ids) {
        ids.removeAll(dao.queryForIdSet());
        for(Long id: ids) {
            DTO item = resolver.resolve(id);
            if(item != null) {
                T dbItem = transformer.transform(item);
                if(dbItem != null)
                    dao.createOrUpdate(dbItem);
            }
        }

        return !ids.isEmpty();
    }
}
