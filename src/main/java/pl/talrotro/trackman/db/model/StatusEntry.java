/*
 * Holds one key/value status reading for a device, with a generated id. Device id, key and value
 * are all required columns, and there are no setters after construction.
 */
package pl.talrotro.trackman.db.model;

import com.j256.ormlite.field.DatabaseField;

public class StatusEntry {
    public static final String DEVICE_ID = "device_id";
    public static final String KEY = "key";

    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField(canBeNull = false, columnName = DEVICE_ID)
    private long deviceId;
    @DatabaseField(canBeNull = false, columnName = KEY)
    private String key;
    @DatabaseField(canBeNull = false)
    private String value;

    /**
     * No-arg constructor for ORMLite.
     */
    public StatusEntry() {}

    public StatusEntry(long deviceId, String key, String value) {
        this.deviceId = deviceId;
        this.key = key;
        this.value = value;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
