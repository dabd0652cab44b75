package pl.talrotro.trackman.sync.dtos;

import java.util.Date;

/**
 * One alert of a device. The type is GEO_FENCE_ENTER, GEO_FENCE_EXIT, MAINTENANCE_REQUIRED or
 * OVERSPEED; the geofence and maintenance block are present only for their types.
 */
public class AlertDto {
    private long id;
    private Date time;
    /**
     * Kept as the raw server string; compare it with the four names listed above.
     */
    private String type;
    private long deviceId;
    /**
     * Null unless the type is GEO_FENCE_ENTER or GEO_FENCE_EXIT.
     */
    private Long geofenceId;
    private long positionId;
    /**
     * Boxed, so a missing speed stays null rather than reading as 0.
     */
    private Double speed;
    private MaintenanceDto maintenance;

    /**
     * Service state of a maintenance alert.
     */
    public static class MaintenanceDto {
        /**
         * Boxed like speed, so any of the three may be null.
         */
        private Double serviceInterval;
        private Double lastService;
        private Date serviceDate;

        public Double getServiceInterval() {
            return serviceInterval;
        }

        public Double getLastService() {
            return lastService;
        }

        public Date getServiceDate() {
            return serviceDate;
        }
    }

    public long getId() {
        return id;
    }

    public Date getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public Long getGeofenceId() {
        return geofenceId;
    }

    public long getPositionId() {
        return positionId;
    }

    public Double getSpeed() {
        return speed;
    }

    public MaintenanceDto getMaintenance() {
        return maintenance;
    }
}
