/*
 * Stored geofence: an AddGeoFenceDto plus the id TableUpdater keys rows by, and a route-only flag.
 */
package pl.talrotro.trackman.sync.dtos;

import java.util.List;

public class GeoFenceDto extends AddGeoFenceDto implements IDto {

    private final long id;
    /**
     * Not set by the constructor, so it is false for instances built here.
     */
    private boolean isRouteOnly;

    /**
     * Takes primitive allDevices and radius, which are boxed into the parent. isAllDevices and
     * getRadius therefore never unbox a null here.
     */
    public GeoFenceDto(long id, String geofenceName, String description, boolean allDevices, String color, List<PointDto> points, float radius, String type, long[] deviceIds, String address) {
        super(geofenceName, description, allDevices, color, points, radius, type, deviceIds, address);
        this.id = id;
    }

    @Override
    public long getId() {
        return id;
    }

    public boolean isRouteOnly() {
        return isRouteOnly;
    }
}
