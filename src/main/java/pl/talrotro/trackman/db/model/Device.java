/*
 * Stores one tracked device as a row of the devices table through ORMLite annotations, and
 * converts server sync data into that row and back. fromDto and updateFromDto copy a DeviceDto
 * into the fields. From the subscription end date and the history length they decide whether
 * lastSync has to move, and toEditDto sends the editable fields back out. Subscription state
 * drives several getters: an outdated or missing validTo switches the history length to the free
 * length and makes the days left 0. Icon ids are split between iconId and customIconId, and custom
 * ones are mapped into a masked id range before lookups in Configuration.getResources().
 */
package pl.talrotro.trackman.db.model;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.sync.dtos.DeviceDto;
import pl.talrotro.trackman.sync.dtos.EditDeviceDto;
import pl.talrotro.trackman.sync.dtos.IDto;
import pl.talrotro.trackman.sync.dtos.UserPermission;

@DatabaseTable(tableName = Device.TABLE_NAME)
public class Device implements Serializable, IDbObject {
    /**
     * The annotations below share these table and column names. The string for
     * EXPIRATION_ALERT_SHOWN differs from the constant's name, so that column is stored as
     * EXPIRATION_SHOWN.
     */
    public static final String TABLE_NAME = "devices";
    public static final String ID = "ID";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final String NAME = "NAME";
    public static final String MODEL_ID = "MODEL_ID";
    public static final String ICON_ID = "ICON_ID";
    public static final String CUSTOM_ICON_ID = "CUSTOM_ICON_ID";
    public static final String COLOR = "COLOR";
    public static final String IS_ACTIVE = "IS_ACTIVE";
    public static final String HAS_ALERTS = "HAS_ALERTS";
    public static final String ACCOUNT_ID = "ACCOUNT_ID";
    public static final String LAST_POSITION_ID = "LAST_POSITION_ID";
    private static final String VALID_TO = "VALID_TO";
    public static final String BLOCKED = "BLOCKED";
    public static final String HISTORY_LENGTH = "HISTORY_LENGTH";
    public static final String LAST_SYNC = "LAST_SYNC";
    public static final String EXPIRATION_ALERT_SHOWN = "EXPIRATION_SHOWN";

    /**
     * The server's id is the primary key, and equals and hashCode depend on it alone.
     */
    @DatabaseField(columnName = ID, id = true)
    private long id;

    /**
     * Must be present and unique across rows, but the constructor that takes only an id leaves it
     * null.
     */
    @DatabaseField(columnName = UNIQUE_ID, unique = true, canBeNull = false)
    private String uniqueId;

    /**
     * Starts as true for instances made through the public constructors; the Builder path
     * overwrites it with the Builder's value, which is false unless set.
     */
    @DatabaseField(columnName = IS_ACTIVE)
    private boolean isActive = true;

    @DatabaseField(columnName = NAME, canBeNull = false)
    private String name;

    @DatabaseField(columnName = MODEL_ID, canBeNull = false)
    private long modelId;

    @DatabaseField(columnName = ICON_ID)
    private Long iconId;

    @DatabaseField(columnName = CUSTOM_ICON_ID)
    private Long customIconId;

    @DatabaseField(columnName = COLOR, canBeNull = false)
    private String color;

    @DatabaseField
    private String phoneNumber;

    @DatabaseField
    private String plateNumber;

    @DatabaseField
    private String description;

    @DatabaseField(columnName = ACCOUNT_ID, canBeNull = false)
    private long accountId;

    @DatabaseField
    private Integer speedLimit;

    @DatabaseField
    private String status;

    @DatabaseField(canBeNull = false, columnName = HAS_ALERTS)
    private boolean hasAlerts = false;

    /**
     * Only the id of the last position has a column. lastPosition is not annotated, so after a row
     * is loaded it stays null until setLastPosition is called.
     */
    @DatabaseField(columnName = LAST_POSITION_ID)
    private Long lastPositionId;

    private Position lastPosition;

    @DatabaseField(columnName = VALID_TO)
    private Date validTo;

    @DatabaseField(columnName = BLOCKED, canBeNull = false)
    private boolean blocked;

    @DatabaseField(canBeNull = false, columnName = HISTORY_LENGTH)
    private int historyLength;

    @DatabaseField
    private Double fuelCapacity;

    /**
     * New instances start at Configuration.getPositionHistoryStart(). updateFromDto may reset it
     * to that value, and fromDto may move it forward to the history window start.
     */
    @DatabaseField(canBeNull = false, columnName = LAST_SYNC)
    private Date lastSync = Configuration.getPositionHistoryStart();

    @DatabaseField(columnName = EXPIRATION_ALERT_SHOWN, canBeNull = false)
    private boolean expAlertShown = false;

    /**
     * The battery level is reported only while batteryTime is within batteryTimeout seconds of
     * now; see getBatteryLevel.
     */
    @DatabaseField
    private Integer batteryLevel;
    @DatabaseField
    private Date batteryTime;
    @DatabaseField
    private int batteryTimeout;
    @DatabaseField
    private Boolean ignition;
    @DatabaseField
    private Date ignTime;
    @DatabaseField
    private Integer positionFrequency;

    @DatabaseField
    private Boolean autoAlarmArm;

    @DatabaseField
    private Double idleSpeedThreshold;

    @DatabaseField
    private Integer minIdleTime;

    /**
     * A missing validTo counts as outdated. The end moment itself still counts as valid, because
     * before is strict. Any exception is rethrown unchecked.
     */
    public boolean isSubscriptionOutdated() {
        try {
            Date today = new Date();
            return validTo == null || validTo.before(today);
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null threshold means none was sent and is read as 0.
     */
    public double getIdleSpeedThreshold() {
        return this.idleSpeedThreshold == null ? 0 : this.idleSpeedThreshold.doubleValue();
    }

    /**
     * A null value falls back to 60.
     */
    public int getMinIdleTime() {
        return this.minIdleTime == null ? 60 : this.minIdleTime.intValue();
    }

    /**
     * Sets only the id; every other field keeps its initial value, and uniqueId stays null.
     */
    public Device(long id) {
        this.id = id;
    }

    public Device(long id, String uniqueId) {
        this.id = id;
        this.uniqueId = uniqueId;
    }

    /**
     * ORMLite builds rows it reads through this no-argument constructor and then fills the fields
     * from the columns.
     */
    public Device() {}

    /**
     * Values go through the setters, so setIconId drops ids above DeviceIcon.MASK_CUSTOM. The
     * Builder's iconId is a primitive long, so an unset one arrives as 0, not null. customIconId
     * and the battery, ignition, frequency, alarm and idle fields are not taken from the Builder.
     * isActive and lastSync replace the field initializers even when the Builder never set them.
     */
    private Device(Builder builder) {
        id = builder.id;
        uniqueId = builder.uniqueId;
        setName(builder.name);
        setModelId(builder.modelId);
        setIconId(builder.iconId);
        setColor(builder.color);
        setPhoneNumber(builder.phoneNumber);
        setPlateNumber(builder.plateNumber);
        setDescription(builder.description);
        setAccountId(builder.accountId);
        setSpeedLimit(builder.speedLimit);
        setStatus(builder.status);
        // The raw id is copied first. When a Position is also given, setLastPosition below
        // replaces this id with that Position's id.
        lastPositionId = builder.lastPositionId;
        if (builder.lastPosition != null)
            setLastPosition(builder.lastPosition);
        setValidTo(builder.validTo);
        setHistoryLength(builder.historyLength);
        setBlocked(builder.blocked);
        setActive(builder.isActive);
        setHasAlerts(builder.hasAlerts);
        setLastSync(builder.lastSync);
        expAlertShown = builder.expAlertShown;
    }

    public long getId() {
        return id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getModelId() {
        return modelId;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public Long getIconId() {
        return iconId;
    }

    // custom icons are stored under their id offset by the custom mask
    public Long getResourcesIconId() {
        // A standard iconId wins over a custom one. With iconId null and customIconId 5 the result
        // is 4294967296 + 5 = 4294967301; with both null it is null.
        if (iconId == null && customIconId != null) return DeviceIcon.MASK_CUSTOM + customIconId;
        return iconId;
    }

    public Drawable getIcon() {
        // Looks the icon up through Configuration.getResources() with the masked id, so custom and
        // standard icons share one lookup.
        return Configuration.getResources().getDeviceIcon(getResourcesIconId());
    }

    public boolean canIconRotate() {
        return Configuration.getResources().canRotate(getResourcesIconId());
    }

    public void setIconId(Long iconId) {
        // Ids strictly above DeviceIcon.MASK_CUSTOM belong to custom icons and are discarded here,
        // so iconId holds only standard ones. For example, MASK_CUSTOM + 3 becomes null, while
        // MASK_CUSTOM itself is kept.
        if (iconId != null && iconId > DeviceIcon.MASK_CUSTOM)
            this.iconId = null;
        else
            this.iconId = iconId;
    }

    public boolean hasCustomIcon() {
        return customIconId != null;
    }

    public Long getCustomIconId() {
        return customIconId;
    }

    public void setCustomIconId(Long customIconId) {
        this.customIconId = customIconId;
    }

    public int getColor() {
        // color holds six hex digits without '#'; for example, "FF0000" parses to opaque red
        // 0xFFFF0000. A stored value that Color.parseColor cannot read makes it throw
        // IllegalArgumentException.
        return Color.parseColor("#" + color);
    }

    public void setColor(int color) {
        // Masks off the alpha byte and writes the rest as six upper-case hex digits; for example,
        // 0x80FF8000 becomes "FF8000". getColor then returns the colour fully opaque.
        setColor(String.format("%06X", 0xFFFFFF & color));
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getLastPositionId() {
        return lastPositionId;
    }

    public int getLeftSubscriptionDays() {
        // Returning 0 for an outdated or missing validTo happens before validTo is dereferenced
        // below.
        if (isSubscriptionOutdated()) return 0;
        // Whole days are truncated toward zero and then one is added, so any remaining time under
        // a day gives 1 and 36 hours gives 2.
        return (int)TimeUnit.DAYS.convert(validTo.getTime() - (new Date().getTime()), TimeUnit.MILLISECONDS) + 1;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }

    public int getHistoryLength() {
        // An outdated subscription gets Configuration.getFreeHistoryLength(). Otherwise the stored
        // length is capped at 45, so 90 reads as 45; updateFromDto applies the same cap when it
        // compares lengths.
        if (isSubscriptionOutdated()) return Configuration.getFreeHistoryLength();
        if (historyLength > 45) return 45;
        return historyLength;
    }

    public int getActualHistoryLength() {
        // Same as getHistoryLength but without the 45-day cap.
        if (isSubscriptionOutdated()) return Configuration.getFreeHistoryLength();
        else return historyLength;
    }

    public long getHistoryStartInMillis() {
        // Steps back getHistoryLength() calendar days from now in the default time zone; for
        // example, 30 gives this time of day 30 days ago. fromDto uses the result as the earliest
        // allowed lastSync.
        Calendar from = Calendar.getInstance();
        from.setTime(new Date());
        from.add(Calendar.DAY_OF_MONTH, -getHistoryLength());
        return from.getTimeInMillis();
    }

    public void setHistoryLength(int historyLength) {
        this.historyLength = historyLength;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean hasAlerts() {
        return hasAlerts;
    }

    public void setHasAlerts(boolean hasAlerts) {
        this.hasAlerts = hasAlerts;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public Position getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(Position lastPosition) {
        // Keeps lastPositionId in step with the object, and a null argument clears both.
        lastPositionId = lastPosition == null ? null : lastPosition.getId();
        this.lastPosition = lastPosition;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public Integer getSpeedLimit() {
        return speedLimit;
    }

    public void setSpeedLimit(Integer speedLimit) {
        this.speedLimit = speedLimit;
    }

    public Double getFuelCapacity() {
        return fuelCapacity;
    }

    public void setFuelCapacity(Double fuelCapacity) {
        this.fuelCapacity = fuelCapacity;
    }

    public Date getLastSync() {
        return lastSync;
    }

    public void setLastSync(Date lastSync) {
        this.lastSync = lastSync;
    }

    public boolean wasExpirationAlertShown() {
        return expAlertShown;
    }

    public Integer getBatteryLevel() {
        if(batteryTime == null)
            return null;
        // A reading counts only while its age in milliseconds is at most batteryTimeout times
        // 1000. For example, a timeout of 600 hides readings older than ten minutes.
        return ((new Date().getTime() - batteryTime.getTime()) <= batteryTimeout * 1000) ? batteryLevel : null;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public Date getBatteryTime() {
        return batteryTime;
    }

    public void setBatteryTime(Date batteryTime) {
        this.batteryTime = batteryTime;
    }

    public int getBatteryTimeout() {
        return batteryTimeout;
    }

    public void setBatteryTimeout(int batteryTimeout) {
        this.batteryTimeout = batteryTimeout;
    }

    public Boolean getIgnition() {
        return ignition;
    }

    public void setIgnition(Boolean ignition) {
        this.ignition = ignition;
    }

    public Date getIgnTime() {
        return ignTime;
    }

    public void setIgnTime(Date ignTime) {
        this.ignTime = ignTime;
    }

    public Integer getPositionFrequency() {
        return positionFrequency;
    }

    public void setPositionFrequency(Integer positionFrequency) {
        this.positionFrequency = positionFrequency;
    }

    public Boolean isAutoAlarmArmed() {
        return autoAlarmArm;
    }

    public void setAutoAlarmArmed(Boolean armed) {
        this.autoAlarmArm = armed;
    }

    @Override
    public String toString() {
        return "Device@" + getId() + "(" + getName() + ")";
    }

    public static Device fromDto(DeviceDto dto) {
        // Only id and uniqueId go through the constructor; updateFromDto fills everything else.
        Device dev = new Device(dto.getId(), dto.getUniqueId());
        dev.updateFromDto(dto);

        // Without the ALL_HISTORY permission, lastSync is moved forward to the start of the
        // allowed window so sync does not fetch positions older than the user may see. This runs
        // after updateFromDto, so the window is the device's own and its reset does not undo it.
        if(!Configuration.hasPermission(UserPermission.ALL_HISTORY)){
            Date historyStart = new Date(dev.getHistoryStartInMillis());
            // Example: with 30 allowed days and a lastSync older than 30 days ago, lastSync
            // becomes exactly 30 days ago, while a newer lastSync is kept.
            if(historyStart.after(dev.getLastSync()))
                dev.setLastSync(historyStart);
        }

        return dev;
    }

    @Override
    public void updateFromDto(IDto dto) {
        // Any IDto that is not a DeviceDto throws ClassCastException here.
        DeviceDto dtoDev = (DeviceDto)dto;

        // Both flags are read before any field is overwritten, because they compare the stored
        // subscription and history length with the incoming ones. wasExtended uses the effective
        // length: an active device with 14 days that receives 30 gives min(30, 45) = 30 > 14, and
        // an outdated device is compared against the free length.
        boolean wasSubscriptionOutdated = isSubscriptionOutdated();
        boolean wasExtended = Math.min(dtoDev.getHistoryLength(), 45) > getHistoryLength();

        setName(dtoDev.getDeviceName());
        setModelId(dtoDev.getDeviceModelId());
        setAccountId(dtoDev.getAccountId());
        setColor(dtoDev.getColor());
        setDescription(dtoDev.getDescription());
        setHistoryLength(dtoDev.getHistoryLength());
        // setIconId drops masked ids, so a custom id sent in iconId is not kept, while
        // customIconId is copied as given.
        setIconId(dtoDev.getIconId());
        setCustomIconId(dtoDev.getCustomIconId());
        // A DTO without a last position leaves the current one in place.
        if(dtoDev.getLastPosition() != null)
            setLastPosition(Position.fromDto(dtoDev.getLastPosition()));
        setPhoneNumber(dtoDev.getPhoneNumber());
        setPlateNumber(dtoDev.getPlateNumber());
        setStatus(dtoDev.getStatus());
        // The expiration alert flag resets only when a non-null new end date differs from the
        // stored one. A null date leaves the flag as it is, although validTo is still cleared on
        // the next line.
        if(dtoDev.getValidTo() != null && !dtoDev.getValidTo().equals(validTo))
            expAlertShown = false;
        setValidTo(dtoDev.getValidTo());
        setBlocked(dtoDev.isBlocked());
        // A missing speed limit clears the stored one instead of keeping it; a present one is
        // converted with intValue().
        if(dtoDev.getSpeedLimit() != null)
            setSpeedLimit(dtoDev.getSpeedLimit().intValue());
        else
            setSpeedLimit(null);
        setFuelCapacity(dtoDev.getFuelCapacity());

        // Blocking forces the device inactive, but an unblocked DTO does not set isActive back to
        // true.
        if(dtoDev.isBlocked())
            setActive(false);

        // lastSync goes back to Configuration.getPositionHistoryStart() when the subscription has
        // just become current again or the capped history window has grown. fromDto then clamps it
        // to the device's window when the user lacks ALL_HISTORY.
        if((!isSubscriptionOutdated() && wasSubscriptionOutdated) || wasExtended)
            setLastSync(Configuration.getPositionHistoryStart());

        // Timeout, level and time are replaced together, so getBatteryLevel judges the new level
        // against the new time and timeout.
        setBatteryTimeout(dtoDev.getBatteryTimeout());
        setBatteryLevel(dtoDev.getBatteryLevel());
        setBatteryTime(dtoDev.getBatteryTime());

        setIgnition(dtoDev.getIgnition());
        setIgnTime(dtoDev.getIgnitionTime());

        setPositionFrequency(dtoDev.getPositionFrequency());

        setAutoAlarmArmed(dtoDev.getAutoArm());

        // Assigned directly, so null is stored as is, and the getters supply the defaults 0 and
        // 60.
        this.idleSpeedThreshold = dtoDev.getIdleSpeedThreshold();
        this.minIdleTime = dtoDev.getMinIdleTime();
    }

    public EditDeviceDto toEditDto() {
        // Sends the raw stored colour string and the separate iconId and customIconId, not the
        // masked resource id. Subscription, status, battery and sync fields are not part of the
        // edit.
        return new EditDeviceDto.Builder()
                .color(color)
                .description(getDescription())
                .deviceModelId(getModelId())
                .deviceName(getName())
                .iconId(iconId)
                .customIconId(customIconId)
                .phoneNumber(getPhoneNumber())
                .plateNumber(getPlateNumber())
                .speedLimit(getSpeedLimit())
                .fuelCapacity(getFuelCapacity())
                .build();
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with the same id compare equal whatever their other fields hold.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Device device = (Device) o;

        return id == device.id;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits with the same formula as Long.hashCode, consistent with
        // equals.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Collects values for the private constructor; unset fields keep Java defaults (0, false,
     * null), and those defaults are passed on as if they had been set.
     */
    public static final class Builder {

        private long id;
        private String uniqueId;
        private String name;
        private long modelId;
        /**
         * Primitive, so an unset icon is passed on as 0 rather than null.
         */
        private long iconId;
        private String color;
        private String phoneNumber;
        private String plateNumber;
        private String description;
        private long accountId;
        private Integer speedLimit;
        private String status;
        private Long lastPositionId;
        private Position lastPosition;
        private Date validTo;
        private int historyLength;
        private boolean blocked;

        private boolean isActive;
        private boolean hasAlerts;
        private Date lastSync;
        private boolean expAlertShown;

        public Builder() {
        }

        public Builder id(long id) {
            this.id = id;
            return this;
        }

        public Builder uniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder modelId(long modelId) {
            this.modelId = modelId;
            return this;
        }

        public Builder iconId(long iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder color(String color) {
            this.color = color;
            return this;
        }

        public Builder phoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder plateNumber(String plateNumber) {
            this.plateNumber = plateNumber;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder accountId(long accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder speedLimit(Integer speedLimit) {
            this.speedLimit = speedLimit;
            return this;
        }

        public Builder status(String status) {
            this.status = status;
            return this;
        }

        public Builder lastPositionId(Long lastPositionId) {
            this.lastPositionId = lastPositionId;
            return this;
        }

        public Builder lastPosition(Position lastPosition) {
            this.lastPosition = lastPosition;
            return this;
        }

        public Builder validTo(Date validTo) {
            this.validTo = validTo;
            return this;
        }

        public Builder historyLength(int historyLength) {
            this.historyLength = historyLength;
            return this;
        }

        public Builder blocked(boolean blocked) {
            this.blocked = blocked;
            return this;
        }

        public Builder isActive(boolean isActive) {
            this.isActive = isActive;
            return this;
        }

        public Builder hasAlerts(boolean hasAlerts) {
            this.hasAlerts = hasAlerts;
            return this;
        }

        public Builder lastSync(Date lastSync) {
            this.lastSync = lastSync;
            return this;
        }

        public Builder expAlertShown(boolean expAlertShown) {
            this.expAlertShown = expAlertShown;
            return this;
        }

        /**
         * Each call creates a new Device from the builder's current values.
         */
        public Device build() {
            return new Device(this);
        }
    }
}
