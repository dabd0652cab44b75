/*
 * Contract for statistics that are built up by feeding in positions one at a time.
 */
package pl.talrotro.trackman.viewmodels;

import pl.talrotro.trackman.db.model.Position;

public interface IStatsVM {
    void addPosition(Position position);
}
