/*
 * Holds the user record with getters only. The nested UserGroupDto carries the permission set, and
 * isManager and isAdmin are separate flags.
 */
package pl.talrotro.trackman.sync.dtos;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The logged-in user, as returned by session/user. The registration time, free history, group and
 * rules lists may be null.
 */
public class UserDto {
    private long id;
    private String login;
    private boolean isManager;
    private boolean isAdmin;
    private Date registrationTime;
    private boolean hadAnyDevice;
    private Integer freeHistory;
    private UserGroupDto userGroup;
    private List<RulesDto> unacceptedActiveRules;
    private List<RulesDto> unacceptedFutureRules;

    /**
     * Permission names unknown to UserPermission are read as null entries.
     */
    public static class UserGroupDto {
        /**
         * Because unknown names become null entries, this set can contain null, so code that
         * switches on each permission must test for null first or the switch throws.
         */
        private Set<UserPermission> permissions;

        public Set<UserPermission> getPermissions() {
            return permissions;
        }
    }

    public long getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public boolean isManager() {
        return isManager;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public Date getRegistrationTime() {
        return registrationTime;
    }

    public boolean hadAnyDevice() {
        return hadAnyDevice;
    }

    public Integer getFreeHistory() {
        return freeHistory;
    }

    public UserGroupDto getUserGroup() {
        return userGroup;
    }

    public List<RulesDto> getUnacceptedActiveRules() {
        return unacceptedActiveRules;
    }

    public List<RulesDto> getUnacceptedFutureRules() {
        return unacceptedFutureRules;
    }
}
