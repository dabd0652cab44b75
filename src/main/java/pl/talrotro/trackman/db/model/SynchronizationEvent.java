/*
 * Records when one kind of data was synchronized, as a row with a generated id, a type and a time.
 * The one-argument constructor stamps the current moment; the two-argument one takes any time.
 */
package pl.talrotro.trackman.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Model zdarzenia synchronizacji.
 *
 */
@DatabaseTable(tableName = SynchronizationEvent.TABLE_NAME)
public class SynchronizationEvent {
    public static final String TABLE_NAME = "synchronizations";
    public static final String TIME = "TIME";
    public static final String TYPE = "TYPE";

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(columnName = TYPE, canBeNull = false)
    private Type type;

    @DatabaseField(columnName = TIME, canBeNull = false)
    private Date time;

    /**
     * No-arg constructor for ORMLite.
     */
    public SynchronizationEvent()
    {

    }

    public SynchronizationEvent(Type type)
    {
        this(type, new Date());
    }

    public SynchronizationEvent(Type type, Date time)
    {
        this.type = type;
        this.time = time;
    }

    public Type getType() {
        return type;
    }

    public Date getTime() {
        return time;
    }

    /**
     * Kinds of synchronized data; ORMLite stores enums by name, so a renamed constant no longer
     * matches rows saved under the old name.
     */
    public enum Type
    {
        DEVICES,
        GEOFENCES,
        ALERTS,
        APP_VERSION,
        STRINGS, DEVICE_MODELS,
        DEVICE_ICONS,
        BLE_DEVICES
    }
}
