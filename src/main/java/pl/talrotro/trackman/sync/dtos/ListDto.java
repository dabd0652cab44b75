/*
 * Serializable page of sync data: the changed items and an optional set of ids. TableUpdater's
 * two-argument update takes the same pair of inputs.
 */
package pl.talrotro.trackman.sync.dtos;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class ListDto<T> implements Serializable {
    private final List<T> changed;
    private final Set<Long> ids;

    /**
     * Neither constructor sets hasMore, so it stays false for instances built here.
     */
    private boolean hasMore;

    /**
     * Leaves ids null, so getIds returns null for lists made this way.
     */
    public ListDto(List<T> changed) {
        this.changed = changed;
        ids = null;
    }

    public ListDto(List<T> changed, Set<Long> ids) {
        this.changed = changed;
        this.ids = ids;
    }

    public List<T> getChanged() {
        return changed;
    }

    public Set<Long> getIds() {
        return ids;
    }

    public boolean getHasMore() {
        return hasMore;
    }
}
