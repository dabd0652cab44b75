/*
 * A long id, which TableUpdater uses to match rows and delete unknown ones.
 */
package pl.talrotro.trackman.sync.dtos;

public interface IDto {
    long getId();
}
