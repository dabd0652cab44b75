package pl.talrotro.trackman.sync.dtos;

/**
 * Permissions of the user's group. They are stored in the preferences by name, so a constant must
 * never be renamed.
 */
public enum UserPermission {
    /**
     * A permission that is new on the server needs a constant here, or it reads as null.
     */
    ALLOW_MOBILE,
    ALL_HISTORY,
    ALERTS_READ,
    BLUETOOTH_DEVICES,
    COMMAND_SMS,
    COMMAND_TCP,
    DEVICE_EDIT,
    DEVICE_STATS,
    GEOFENCE_READ,
    GEOFENCE_EDIT,
    HISTORY_READ,
    NOTIFICATIONS
}
