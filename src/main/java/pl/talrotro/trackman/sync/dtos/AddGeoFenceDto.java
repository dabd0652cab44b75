/*
 * Describes a geofence to create: name, description, colour, shape points, radius, type, address,
 * the devices it covers and whether it covers all devices. Instances come from the nested Builder
 * or from the GeoFenceDto subclass, which adds an id. Fields are final and set once, and the
 * getters return the stored references.
 */
package pl.talrotro.trackman.sync.dtos;

import java.util.List;

public class AddGeoFenceDto {

    private final String geofenceName;
    private final String description;
    /**
     * Boxed so the Builder can leave it unset; then it is null and isAllDevices throws
     * NullPointerException on unboxing.
     */
    private final Boolean allDevices;
    private final String color;
    private final List<PointDto> points;
    /**
     * Boxed like allDevices, so getRadius throws NullPointerException if radius was never set.
     */
    private final Float radius;
    private final String type;
    private final long[] deviceIds;
    private final String address;

    /**
     * Protected so GeoFenceDto can pass its fields up; other callers go through Builder.build. The
     * list and array are stored as given, not copied, so later changes by the caller show through.
     */
    protected AddGeoFenceDto(String geofenceName, String description, Boolean allDevices, String color, List<PointDto> points, Float radius, String type, long[] deviceIds, String address) {
        this.geofenceName = geofenceName;
        this.description = description;
        this.allDevices = allDevices;
        this.color = color;
        this.points = points;
        this.radius = radius;
        this.type = type;
        this.deviceIds = deviceIds;
        this.address = address;
    }

    public String getGeofenceName() {
        return geofenceName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Unboxes the Boolean field, so allDevices must have been set before this is called.
     */
    public boolean isAllDevices() {
        return allDevices;
    }

    public String getColor() {
        return color;
    }

    public List<PointDto> getPoints() {
        return points;
    }

    /**
     * Unboxes the Float field; it fails on an unset radius in the same way as isAllDevices.
     */
    public float getRadius() {
        return radius;
    }

    public String getType() {
        return type;
    }

    public long[] getDeviceIds() {
        return deviceIds;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Each setter returns the builder for chaining. Any field not set stays null when build is
     * called.
     */
    public static class Builder {
        private String geofenceName;
        private String description;
        private Boolean allDevices;
        private String color;
        private List<PointDto> points;
        private Float radius;
        private String type;
        private long[] deviceIds;
        private String address;

        public Builder() {

        }

        public Builder geofenceName(String geofenceName) {
            this.geofenceName = geofenceName;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder allDevices(boolean allDevices) {
            this.allDevices = allDevices;
            return this;
        }

        public Builder color(String color) {
            this.color = color;
            return this;
        }

        public Builder points(List<PointDto> points) {
            this.points = points;
            return this;
        }

        public Builder radius(float radius) {
            this.radius = radius;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder deviceIds(long[] deviceIds) {
            this.deviceIds = deviceIds;
            return this;
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        /**
         * Passes the current builder values to the constructor. The builder can be reused, and
         * later builds see any setters called in between.
         */
        public AddGeoFenceDto build() {
            return new AddGeoFenceDto(geofenceName, description, allDevices, color, points, radius, type, deviceIds, address);
        }
    }
}
