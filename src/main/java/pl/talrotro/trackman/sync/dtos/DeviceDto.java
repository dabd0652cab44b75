/*
 * Full device record used in syncing. It adds an id, status, unique id, last position, account,
 * validity date, history length and blocked flag to the editable fields inherited from
 * EditDeviceDto. It implements IDto, so TableUpdater can key table rows by getId. Instances come
 * only from the nested Builder.
 */
package pl.talrotro.trackman.sync.dtos;

import java.io.Serializable;
import java.util.Date;

/**
 * equals and hashCode are inherited and compare only the editable EditDeviceDto fields. Two
 * DeviceDto objects with the same name, model, colour and other editable fields are therefore
 * equal even if their id or status differ.
 */
public class DeviceDto extends EditDeviceDto implements Serializable, IDto {
    private final long id;
    private final String status;
    private final String uniqueId;
    private final PositionDto lastPosition;
    private final long accountId;
    private final Date validTo;
    /**
     * Boxed and left null if the Builder's historyLength is never called; getHistoryLength then
     * throws NullPointerException on unboxing.
     */
    private final Integer historyLength;
    private final boolean blocked;
    /**
     * None of the fields from here down are assigned by the constructor or the Builder. An
     * instance built here keeps batteryTimeout at 0 and the rest null.
     */
    private int batteryTimeout;
    private Integer batteryLevel;
    private Date batteryTime;
    private Integer positionFrequency;
    private Boolean autoArm;
    private Boolean ignition;
    private Date ignitionTime;
    private Double idleSpeedThreshold;
    private Integer minIdleTime;

    /**
     * Private so that construction goes through Builder.build. The primitive deviceModelId is
     * boxed into the parent's Long, so the parent field is never null for a DeviceDto.
     */
    private DeviceDto(long id, String deviceName, long deviceModelId,
                      Long iconId, Long customIconId, String color, String phoneNumber,
                      String plateNumber, String description, String status, String uniqueId,
                      PositionDto lastPosition, long accountId, Date validTo,
                      Integer historyLength, boolean blocked, Double speedLimit, Double fuelCapacity) {
        super(deviceName, deviceModelId, iconId, customIconId, color, phoneNumber, plateNumber, description, speedLimit, fuelCapacity);
        this.id = id;
        this.status = status;
        this.uniqueId = uniqueId;
        this.lastPosition = lastPosition;
        this.accountId = accountId;
        this.validTo = validTo;
        this.historyLength = historyLength;
        this.blocked = blocked;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Returns the same object as getLastPosition.
     */
    public PositionDto getLastEvent() {
        return lastPosition;
    }

    public long getAccountId() {
        return accountId;
    }

    public PositionDto getLastPosition() {
        return lastPosition;
    }

    public Date getValidTo() {
        return validTo;
    }

    /**
     * Unboxes historyLength and fails when it was never set.
     */
    public int getHistoryLength() {
        return historyLength;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public int getBatteryTimeout() {
        return batteryTimeout;
    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public Date getBatteryTime() {
        return batteryTime;
    }

    public Integer getPositionFrequency() {
        return positionFrequency;
    }

    public Boolean getAutoArm() {
        return autoArm;
    }

    public Boolean getIgnition() {
        return ignition;
    }

    public Date getIgnitionTime() {
        return ignitionTime;
    }

    public Double getIdleSpeedThreshold() {
        return idleSpeedThreshold;
    }

    public Integer getMinIdleTime() {
        return minIdleTime;
    }

    /**
     * Unset fields stay at Java defaults: 0 for id, deviceModelId and accountId, false for
     * blocked, and null for the object fields.
     */
    public static class Builder {
        private long id;
        private String deviceName;
        private long deviceModelId;
        private Long iconId;
        private Long customIconId;
        private String color;
        private String phoneNumber;
        private String plateNumber;
        private String description;
        private String status;
        private String uniqueId;
        private PositionDto lastPosition;
        private long accountId;
        private Date validTo;
        private Integer historyLength;
        private boolean blocked;
        private Double speedLimit;
        private Double fuelCapacity;

        public Builder() {

        }

        public Builder id(long id) {
            this.id = id;
            return this;
        }

        public Builder deviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder deviceModelId(long deviceModelId) {
            this.deviceModelId = deviceModelId;
            return this;
        }

        public Builder iconId(Long iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder customIconId(Long customIconId) {
            this.customIconId = customIconId;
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

        public Builder status(String status) {
            this.status = status;
            return this;
        }

        public Builder uniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder lastPosition(PositionDto lastPosition) {
            this.lastPosition = lastPosition;
            return this;
        }

        public Builder accountId(long accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder validTo(Date validTo) {
            this.validTo = validTo;
            return this;
        }

        /**
         * Takes an int, so once this is called historyLength is non-null.
         */
        public Builder historyLength(int length) {
            this.historyLength = length;
            return this;
        }

        public Builder blocked(boolean blocked) {
            this.blocked = blocked;
            return this;
        }

        /**
         * Unlike EditDeviceDto.Builder, this takes a Double directly, with no conversion from
         * Integer.
         */
        public Builder speedLimit(Double speedLimit) {
            this.speedLimit = speedLimit;
            return this;
        }

        public Builder fuelCapacity(Double fuelCapacity) {
            this.fuelCapacity = fuelCapacity;
            return this;
        }

        /**
         * Passes the values in the constructor's parameter order. Swapping two same-typed
         * arguments, such as the several Strings, would compile but silently mix fields.
         */
        public DeviceDto build() {
            return new DeviceDto(id, deviceName, deviceModelId, iconId, customIconId, color,
                    phoneNumber, plateNumber, description, status, uniqueId, lastPosition, accountId, validTo,
                    historyLength, blocked, speedLimit, fuelCapacity);
        }
    }
}
