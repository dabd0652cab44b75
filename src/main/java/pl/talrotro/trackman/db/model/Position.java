/*
 * Stores one reported position of a device as an ORMLite row, which fromDto builds from a
 * PositionDto through the Builder. Coordinates, device time, validity and device id are required
 * columns. Optional readings such as altitude, speed, ignition, battery and fuel use wrapper
 * types, so a missing value stays null. Rows are not changed after creation: updateFromDto throws,
 * and address is the only field with a setter. isEmpty treats a position without a device time as
 * a placeholder, and toLatLng converts the coordinates for the map API.
 */
package pl.talrotro.trackman.db.model;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import pl.talrotro.trackman.sync.dtos.IDto;
import pl.talrotro.trackman.sync.dtos.PositionDto;

@DatabaseTable(tableName = Position.TABLE_NAME)
public class Position implements Serializable, IDbObject {
    public static final String TABLE_NAME = "positions";
    public static final String ID = "ID";
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";
    public static final String DEVICE_TIME = "DEVICE_TIME";
    public static final String IS_VALID = "IS_VALID";
    public static final String DEVICE_ID = "DEVICE_ID";

    /**
     * The primary key is the server id, not one generated locally.
     */
    @DatabaseField(columnName = ID, id = true)
    private long id;

    /**
     * A wrapper type, so an absent reading stays null rather than 0.0.
     */
    @DatabaseField
    private Double altitude;

    @DatabaseField
    private Double course;

    @DatabaseField
    private Double speed;

    @DatabaseField(columnName = LATITUDE, canBeNull = false)
    private double latitude;

    @DatabaseField(columnName = LONGITUDE, canBeNull = false)
    private double longitude;

    @DatabaseField(columnName = DEVICE_TIME, canBeNull = false)
    private Date deviceTime;

    @DatabaseField
    private Boolean ignition;

    @DatabaseField
    private Double battery;

    @DatabaseField
    private Double fuelLevel;

    @DatabaseField
    private Double fuelUsed;

    @DatabaseField(columnName = IS_VALID, canBeNull = false)
    private boolean isValid;

    /**
     * A plain id column rather than a foreign reference, so no cascade ties it to the device row.
     */
    @DatabaseField(columnName = DEVICE_ID, canBeNull = false)
    private long deviceId;

    /**
     * Filled later through setAddress; fromDto and the Builder's default leave it null.
     */
    @DatabaseField
    private String address;

    /**
     * No-arg constructor for ORMLite.
     */
    public Position()
    {
    }

    public Position(long id)
    {
        this.id = id;
    }

    public Position(long id, Double altitude, Double course, Double speed, double latitude, double longitude, Date deviceTime, Boolean ignition, Double battery, Double fuelLevel, Double fuelUsed, boolean isValid, long deviceId, String address) {
        this.id = id;
        this.altitude = altitude;
        this.course = course;
        this.speed = speed;
        this.latitude = latitude;
        this.longitude = longitude;
        this.deviceTime = deviceTime;
        this.ignition = ignition;
        this.battery = battery;
        this.fuelLevel = fuelLevel;
        this.fuelUsed = fuelUsed;
        this.isValid = isValid;
        this.deviceId = deviceId;
        this.address = address;
    }

    /**
     * Sets only the coordinates: deviceTime stays null, so isEmpty returns true for this object,
     * and isValid is false and id is 0.
     */
    public Position(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public long getId() {
        return id;
    }

    public Double getAltitude() {
        return altitude;
    }

    public Double getCourse() {
        return course;
    }

    public Double getSpeed() {
        return speed;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Date getDeviceTime() {
        return deviceTime;
    }

    public Boolean getIgnition() {
        return ignition;
    }

    public Double getBattery() {
        return battery;
    }

    public Double getFuelLevel() {
        return fuelLevel;
    }

    public Double getFuelUsed() {
        return fuelUsed;
    }

    public boolean isValid() {
        return isValid;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Copies the DTO fields through the Builder; battery and address are not copied and stay null.
     */
    public static Position fromDto(PositionDto dto) {
        return new Position.Builder()
                .setId(dto.getId())
                .setAltitude(dto.getAltitude())
                .setCourse(dto.getCourse())
                .setSpeed(dto.getSpeed())
                .setLatitude(dto.getLatitude())
                .setLongitude(dto.getLongitude())
                .setDeviceTime(dto.getDeviceTime())
                .setIgnition(dto.getIgnition())
                .setDeviceId(dto.getDeviceId())
                .setIsValid(dto.isValid())
                .setFuelLevel(dto.getFuelLevel())
                .setFuelUsed(dto.getFuelUsed())
                .build();
    }

    /**
     * Checks only the device time, e.g. new Position(52.0, 21.0) counts as empty; a null pos
     * throws NullPointerException.
     */
    public static boolean isEmpty(Position pos) {
        return pos.getDeviceTime() == null;
    }

    /**
     * Always throws, so a changed position has to arrive as a new object.
     */
    @Override
    public void updateFromDto(IDto dto) {
        throw new UnsupportedOperationException();
    }

    /**
     * Google Maps LatLng clamps latitude to [-90, 90] and wraps longitude into [-180, 180).
     */
    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    /**
     * Optional readings default to null and isValid to true, unlike the Position(lat, lon)
     * constructor, where isValid is false; id, coordinates and deviceId default to 0.
     */
    public static class Builder {
        private long id;
        private Double altitude = null;
        private Double course = null;
        private Double speed = null;
        private double latitude;
        private double longitude;
        private Date deviceTime;
        private Boolean ignition = null;
        private Double battery = null;
        private Double fuelLevel = null;
        private Double fuelUsed = null;
        private boolean isValid = true;
        private long deviceId;
        private String address = null;

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setAltitude(Double altitude) {
            this.altitude = altitude;
            return this;
        }

        public Builder setCourse(Double course) {
            this.course = course;
            return this;
        }

        public Builder setSpeed(Double speed) {
            this.speed = speed;
            return this;
        }

        public Builder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder setDeviceTime(Date deviceTime) {
            this.deviceTime = deviceTime;
            return this;
        }

        public Builder setIgnition(Boolean ignition) {
            this.ignition = ignition;
            return this;
        }

        public Builder setBattery(Double battery) {
            this.battery = battery;
            return this;
        }

        public Builder setFuelLevel(Double fuelLevel) {
            this.fuelLevel = fuelLevel;
            return this;
        }

        public Builder setFuelUsed(Double fuelUsed) {
            this.fuelUsed = fuelUsed;
            return this;
        }

        public Builder setIsValid(boolean isValid) {
            this.isValid = isValid;
            return this;
        }

        public Builder setDeviceId(long deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        /**
         * Passes every field straight to the full constructor with no checks, so a missing
         * deviceTime reaches the object as null.
         */
        public Position build() {
            return new Position(id, altitude, course, speed, latitude, longitude, deviceTime, ignition, battery, fuelLevel, fuelUsed, isValid, deviceId, address);
        }
    }
}
