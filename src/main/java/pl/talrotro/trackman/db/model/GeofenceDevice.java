/*
 * Join row linking one Geofence to one Device, with a generated id. Both foreign columns are
 * declared not null and cascade on delete from either parent. Geofence reads these rows through
 * its eager devices collection, matched by the field name geofence.
 */
package pl.talrotro.trackman.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = GeofenceDevice.TABLE_NAME)
public class GeofenceDevice implements Serializable {
    public static final String TABLE_NAME = "geofence_devices";
    public static final String ID = "ID";
    public static final String GEOFENCE_ID = "GEOFENCE_ID";
    public static final String DEVICE_ID = "DEVICE_ID";

    /**
     * No-arg constructor for ORMLite.
     */
    public GeofenceDevice () {

    }

    public GeofenceDevice(Device device, Geofence geofence) {
        this.device = device;
        this.geofence = geofence;
    }

    @DatabaseField(columnName = ID, generatedId = true)
    private long id;

    @DatabaseField(columnName = GEOFENCE_ID, foreign = true,
            columnDefinition = "integer not null references " +
                    Geofence.TABLE_NAME + "(" + Geofence.ID + ") on delete cascade")
    private Geofence geofence;

    @DatabaseField(columnName = DEVICE_ID, foreign = true,
            columnDefinition = "integer not null references " + Device.TABLE_NAME + "(" + Device.ID + ") on delete cascade")
    private Device device;

    public Device getDevice() {
        return device;
    }
}
