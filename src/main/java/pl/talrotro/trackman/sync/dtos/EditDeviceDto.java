/*
 * Holds the user-editable fields of a device: name, model, icons, colour, phone number, plate
 * number, description, speed limit and fuel capacity. DeviceDto extends it with the server-side
 * fields. equals compares every field here, while hashCode uses a subset. Instances come from the
 * nested Builder or from the DeviceDto constructor.
 */
package pl.talrotro.trackman.sync.dtos;

import java.io.Serializable;

public class EditDeviceDto implements Serializable {
    private final String deviceName;
    /**
     * Boxed, so it is null when EditDeviceDto.Builder.deviceModelId was never called;
     * getDeviceModelId, equals and hashCode then throw NullPointerException.
     */
    private final Long deviceModelId;
    private final Long iconId;
    private final Long customIconId;
    private final String color;
    private final String phoneNumber;
    private final String plateNumber;
    private final String description;
    private final Double speedLimit;
    private final Double fuelCapacity;

    /**
     * Protected so DeviceDto can call it; other callers use Builder.build.
     */
    protected EditDeviceDto(String deviceName, Long deviceModelId, Long iconId, Long customIconId, String color, String phoneNumber, String plateNumber, String description, Double speedLimit, Double fuelCapacity) {
        this.deviceName = deviceName;
        this.deviceModelId = deviceModelId;
        this.iconId = iconId;
        this.customIconId = customIconId;
        this.color = color;
        this.phoneNumber = phoneNumber;
        this.plateNumber = plateNumber;
        this.description = description;
        this.speedLimit = speedLimit;
        this.fuelCapacity = fuelCapacity;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Unboxes the Long and needs a set model id.
     */
    public long getDeviceModelId() {
        return deviceModelId;
    }

    public Long getIconId() {
        return iconId;
    }

    public Long getCustomIconId() {
        return customIconId;
    }

    public String getColor() {
        return color;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getDescription() {
        return description;
    }

    public Double getSpeedLimit() {
        return speedLimit;
    }

    public Double getFuelCapacity() {
        return fuelCapacity;
    }

    /**
     * The getClass check means an EditDeviceDto never equals a DeviceDto, even with identical
     * fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EditDeviceDto that = (EditDeviceDto) o;

        // deviceName, deviceModelId and color are dereferenced without null checks, so they must
        // be non-null on this object. The remaining fields are compared null-safely, where two
        // nulls count as equal.
        if (!deviceName.equals(that.deviceName)) return false;
        if (!deviceModelId.equals(that.deviceModelId)) return false;
        if (!color.equals(that.color)) return false;
        if (iconId != null ? !iconId.equals(that.iconId) : that.iconId != null) return false;
        if (customIconId != null ? !customIconId.equals(that.customIconId) : that.customIconId != null) return false;
        if (phoneNumber != null ? !phoneNumber.equals(that.phoneNumber) : that.phoneNumber != null) return false;
        if (plateNumber != null ? !plateNumber.equals(that.plateNumber) : that.plateNumber != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null) return false;
        if (speedLimit != null ? !speedLimit.equals(that.speedLimit) : that.speedLimit != null) return false;
        return fuelCapacity != null ? fuelCapacity.equals(that.fuelCapacity) : that.fuelCapacity == null;
    }

    /**
     * Mixes only deviceName, deviceModelId, color, phoneNumber, plateNumber and description, each
     * step multiplying by 31. Equal objects agree on all of these, so equal objects get equal
     * hashes. Objects differing only in icon ids, speed limit or fuel capacity collide. A null
     * name, model or colour throws NullPointerException, as in equals.
     */
    @Override
    public int hashCode() {
        int result = deviceName.hashCode();
        result = 31 * result + deviceModelId.hashCode();
        result = 31 * result + color.hashCode();
        result = 31 * result + (phoneNumber != null ? phoneNumber.hashCode() : 0);
        result = 31 * result + (plateNumber != null ? plateNumber.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }

    /**
     * Fields not set stay null, including deviceModelId.
     */
    public static class Builder {
        private String deviceName;
        private Long deviceModelId;
        private Long iconId;
        private Long customIconId;
        private String color;
        private String phoneNumber;
        private String plateNumber;
        private String description;
        private Double speedLimit;
        private Double fuelCapacity;

        public Builder() {

        }

        public Builder deviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        /**
         * The long is boxed, so calling this makes deviceModelId non-null.
         */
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

        /**
         * Widens an Integer to a Double: 50 becomes 50.0, and null stays null. Without the null
         * check, unboxing a null argument would throw.
         */
        public Builder speedLimit(Integer speedLimit) {
            if(speedLimit == null)
                this.speedLimit = null;
            else
                this.speedLimit = (double)speedLimit;
            return this;
        }

        public Builder fuelCapacity(Double fuelCapacity) {
            this.fuelCapacity = fuelCapacity;
            return this;
        }

        /**
         * The builder can be reused; each build copies its current values into a new object.
         */
        public EditDeviceDto build() {
            return new EditDeviceDto(deviceName, deviceModelId, iconId, customIconId,
                    color, phoneNumber, plateNumber, description, speedLimit, fuelCapacity);
        }
    }
}
