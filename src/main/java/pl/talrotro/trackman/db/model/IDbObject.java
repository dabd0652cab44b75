/*
 * Contract for rows with a long id that can be refreshed in place from a sync DTO.
 */
package pl.talrotro.trackman.db.model;

import pl.talrotro.trackman.sync.dtos.IDto;

public interface IDbObject {
    long getId();

    void updateFromDto(IDto object);
}
