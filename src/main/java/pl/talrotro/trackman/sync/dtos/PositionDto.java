/*
 * Carries one device position with getters only. The boxed fields (altitude, course, speed,
 * ignition and both fuel values) can hold null. Latitude, longitude and isValid are primitives,
 * which hold 0 or false if never assigned.
 */
package pl.talrotro.trackman.sync.dtos;

import java.io.Serializable;
import java.util.Date;

/**
 * One position of a device. A position without a device time is dropped by the sync.
 */
public class PositionDto implements Serializable {
    private long id;
    private long deviceId;
    private Date deviceTime;
    private double latitude;
    private double longitude;
    private Double altitude;
    private Double course;
    private Double speed;
    private Boolean ignition;
    private boolean isValid;
    private Double fuelLevel;
    private Double fuelUsed;

    public long getId() {
        return id;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public Date getDeviceTime() {
        return deviceTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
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

    public Boolean getIgnition() {
        return ignition;
    }

    /**
     * Returns the stored isValid flag only; it does not check the other fields, such as whether
     * deviceTime is set.
     */
    public boolean isValid() {
        return isValid;
    }

    public Double getFuelLevel() {
        return fuelLevel;
    }

    public Double getFuelUsed() {
        return fuelUsed;
    }
}
