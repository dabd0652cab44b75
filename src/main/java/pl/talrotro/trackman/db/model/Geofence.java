/*
 * Stores a geofence as an ORMLite row and converts it to and from the sync DTOs. The shape's
 * vertices live in one text column as comma-separated "latitude longitude" pairs. getPoints parses
 * that text into a cached list, while setPoints, the Builder and updateFromDto each write the
 * text, and updateFromDto also clears the cache. fromDto builds a row from a server GeoFenceDto
 * and rejects it if its type is unknown; toEditDto goes the other way for edits. Linked devices
 * are held as GeofenceDevice join rows that load eagerly with the geofence.
 */
package pl.talrotro.trackman.db.model;

import android.content.Context;
import android.graphics.Color;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.sync.dtos.AddGeoFenceDto;
import pl.talrotro.trackman.sync.dtos.GeoFenceDto;
import pl.talrotro.trackman.sync.dtos.IDto;
import pl.talrotro.trackman.sync.dtos.PointDto;

/**
 * Model geofence'a.
 *
 */
@DatabaseTable(tableName = Geofence.TABLE_NAME)
public class Geofence implements Serializable, IDbObject, Cloneable {
    /**
     * Table and column names, shared by the annotations below and by any query that names these
     * columns.
     */
    public static final String TABLE_NAME = "geofences";
    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String ALL_DEVICES = "ALL_DEVICES";
    public static final String COLOR = "COLOR";
    public static final String POINTS_STRING = "POINTS_STRING";
    public static final String RADIUS = "RADIUS";
    public static final String TYPE = "TYPE";
    public static final String IS_ROUTE_ONLY = "IS_ROUTE_ONLY";

    /**
     * The primary key comes from the caller or the server (id = true, not generated), so it must
     * be set before saving.
     */
    @DatabaseField(columnName = ID, id = true)
    private long id;

    @DatabaseField(columnName = NAME, canBeNull = false)
    private String name;

    @DatabaseField
    private String description;

    @DatabaseField(columnName = ALL_DEVICES, canBeNull = false)
    private boolean allDevices;

    @DatabaseField(columnName = COLOR, canBeNull = false)
    private int color;

    /**
     * Persisted form of the vertices, e.g. "1.5 2.5,3.5 4.5"; the points field below is derived
     * from it.
     */
    @DatabaseField(columnName = POINTS_STRING, canBeNull = false)
    private String pointsString;

    /**
     * Not a database column: a lazy cache of pointsString that getPoints fills and updateFromDto
     * resets to null.
     */
    private List<GeofencePoint> points;

    /**
     * Radius of a circle geofence; it is kept as a float although setRadius takes an int.
     */
    @DatabaseField(columnName = RADIUS)
    private float radius;

    @DatabaseField(columnName = TYPE, canBeNull = false)
    private Type type;

    /**
     * Eager collection of join rows whose geofence field points back here, loaded along with the
     * geofence itself.
     */
    @ForeignCollectionField(foreignFieldName = "geofence", eager = true)
    private Collection<GeofenceDevice> devices;

    @DatabaseField(columnName = Geofence.IS_ROUTE_ONLY, canBeNull = false)
    private boolean isRouteOnly;

    @DatabaseField
    private String address;

    /**
     * Starts devices as an empty list, unlike Geofence(long), which leaves it null.
     */
    public Geofence(long id, boolean isRouteOnly) {
        this.id = id;
        this.isRouteOnly = isRouteOnly;

        devices = new ArrayList<>();
    }

    /**
     * Returns null when the DTO's type is neither "POLYGON" nor "CIRCLE", so callers must check
     * for null; a bad color string makes updateFromDto throw.
     */
    public static Geofence fromDto(GeoFenceDto dto) {
        Geofence newGeofence = new Geofence(dto.getId(), dto.isRouteOnly());
        newGeofence.updateFromDto(dto);
        if (newGeofence.getType() == null)
            return null;
        return newGeofence;
    }

    /**
     * No-arg constructor for ORMLite, which fills the fields by reflection.
     */
    public Geofence()
    {

    }

    public Geofence(long id)
    {
        this.id = id;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAllDevices() {
        return allDevices;
    }

    public void setAllDevices(boolean allDevices) {
        this.allDevices = allDevices;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Parses pointsString once and caches the list. Null or empty text gives an empty list;
     * updateFromDto drops the cache so its new points are parsed.
     */
    public List<GeofencePoint> getPoints() {
        if(points == null)
        {
            points = new ArrayList<>();
            // Empty text leaves the cache as an empty list, so later calls return it without
            // parsing again.
            if (pointsString == null || pointsString.isEmpty())
                return points;
            // Each comma-separated token is one "lat lon" pair handed to GeofencePoint.parse.
            Scanner s = new Scanner(pointsString).useDelimiter(",");
            while (s.hasNext())
                points.add(GeofencePoint.parse(s.next()));
        }
        return points;
    }

    /**
     * Copies the list into the cache and rewrites pointsString so both stay in step; e.g. points
     * (1.5, 2.5) and (3.5, 4.5) give "1.5 2.5,3.5 4.5".
     */
    public void setPoints(List<GeofencePoint> points) {
        this.points = new ArrayList<>(points);
        StringBuilder builder = new StringBuilder();
        for (GeofencePoint point : points) {
            builder.append(String.format("%s %s,", point.getLatitude(), point.getLongitude()));
        }
        // Drops the trailing comma the loop leaves; an empty list gives "".
        if (builder.length() != 0)
            builder.deleteCharAt(builder.length() - 1);
        this.pointsString = builder.toString();
    }

    public float getRadius()
    {
        return radius;
    }

    /**
     * Accepts whole numbers only; the value is widened to float.
     */
    public void setRadius(int radius)
    {
        this.radius = radius;
    }

    public Type getType()
    {
        return type;
    }

    public void setType(Type type)
    {
        this.type = type;
    }

    public Collection<GeofenceDevice> getDevices() {
        return devices;
    }

    public void setDevices(Collection<GeofenceDevice> devices) {
        this.devices = devices;
    }

    public boolean isRouteOnly()
    {
        return isRouteOnly;
    }

    /**
     * ORMLite stores these by name, and the names match the strings updateFromDto accepts and
     * toEditDto sends.
     */
    public enum Type
    {
        CIRCLE,
        POLYGON
    }

    /**
     * Builder for geofences created locally; in the result, isRouteOnly stays false and address
     * stays null.
     */
    public static final class Builder {
        private long id;
        private String name;
        private String description;
        private boolean allDevices;
        private int color;
        /**
         * Accumulates points in the same "lat lon," form; build removes the final comma.
         */
        private StringBuilder pointsString = new StringBuilder();
        private float radius;
        private Type type;
        private Collection<GeofenceDevice> devices;

        public Builder id(long id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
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

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /**
         * Rounds to three decimals and uses Locale.US so the decimal mark is a dot, e.g.
         * (52.23456, 21.0) appends "52.235 21.000,".
         */
        public Builder point(double latitude, double longitude) {
            pointsString.append(String.format(Locale.US, "%.3f %.3f,", latitude, longitude));
            return this;
        }

        public Builder radius(float radius) {
            this.radius = radius;
            return this;
        }

        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        public Builder devices(Collection<GeofenceDevice> devices) {
            this.devices = devices;
            return this;
        }

        /**
         * Strips the trailing comma before the text is copied, so "1.000 2.000," becomes "1.000
         * 2.000".
         */
        public Geofence build() {
            if (pointsString.length() != 0)
                pointsString.deleteCharAt(pointsString.length()-1);
            return new Geofence(this);
        }
    }

    /**
     * Copies the builder's state; the points cache stays null, so getPoints parses the built text.
     */
    private Geofence(Builder builder) {
        id = builder.id;
        setName(builder.name);
        setDescription(builder.description);
        setAllDevices(builder.allDevices);
        setColor(builder.color);
        pointsString = builder.pointsString.toString();
        radius = builder.radius;
        setType(builder.type);
        setDevices(builder.devices);
    }

    /**
     * Shallow copy through Object.clone: the devices collection and the cached points list are
     * shared with the original.
     */
    @Override
    public Geofence clone() {
        try {
            return (Geofence) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void updateFromDto(IDto dto) {
        GeoFenceDto geofence = (GeoFenceDto) dto;
        allDevices = geofence.isAllDevices();
        // The server sends the color as hex without '#', e.g. "FF0000" becomes 0xFFFF0000;
        // parseColor throws IllegalArgumentException on text it cannot read.
        color = Color.parseColor("#" + geofence.getColor());
        description = geofence.getDescription();
        name = geofence.getGeofenceName();
        radius = geofence.getRadius();
        // Any other type string leaves type null, which fromDto treats as a rejection.
        if ("POLYGON".equals(geofence.getType()))
            type = Type.POLYGON;
        else if ("CIRCLE".equals(geofence.getType()))
            type = Type.CIRCLE;
        else
            type = null;
        // Rebuilds pointsString from the DTO points as "lat lon" pairs joined by commas.
        StringBuilder builder = new StringBuilder();
        for (PointDto point : geofence.getPoints()) {
            builder.append(point.getLatitude() + " " + point.getLongitude() + ",");
        }
        if (builder.length() != 0)
            builder.deleteCharAt(builder.length() - 1);
        pointsString = builder.toString();
        // Clears the cache so the next getPoints parses the new text instead of returning the old
        // vertices.
        points = null;
        // Replaces the links with new join rows that point to this geofence and to Device objects
        // carrying only the id.
        devices = new ArrayList<>();
        for (long deviceId : geofence.getDeviceIds()) {
            devices.add(new GeofenceDevice(new Device(deviceId), this));
        }
        address = geofence.getAddress();
    }

    /**
     * Builds the DTO sent when a geofence is edited; devices and type must be non-null here, or a
     * NullPointerException follows.
     */
    public AddGeoFenceDto toEditDto() {
        GeofenceDevice[] devices = this.devices.toArray(new GeofenceDevice[this.devices.size()]);
        long[] deviceIds = new long[devices.length];
        for (int i = 0; i < deviceIds.length; i++) {
            deviceIds[i] = devices[i].getDevice().getId();
        }
        List<PointDto> points = new ArrayList<>();
        for (GeofencePoint point : getPoints()) {
            points.add(new PointDto(point.getLongitude(), point.getLatitude()));
        }
        // The color is masked to its low 24 bits and printed as six uppercase hex digits, e.g.
        // 0xFF3366CC gives "3366CC", the form updateFromDto reads back.
        return new AddGeoFenceDto.Builder()
                .allDevices(allDevices)
                .color(String.format("%06X", (0xFFFFFF & color)))
                .description(description)
                .deviceIds(deviceIds)
                .geofenceName(name)
                .points(points)
                .radius(radius)
                .type(type.toString())
                .address(address)
                .build();
    }

    /**
     * Makes an unsaved default circle with id 0, a resource name numbered 1 to 100, the first
     * configured track color, radius 1000, and no points or devices.
     */
    public static Geofence random(Context context) {
        Random r = new Random();
        Geofence geofence = new Geofence();
        geofence.name = context.getString(R.string.misc_default_geofence_name, r.nextInt(100) + 1);
        geofence.allDevices = false;
        geofence.devices = new ArrayList<>();
        geofence.color = Configuration.getResources().getTrackColorsRaw().get(0);
        geofence.type = Geofence.Type.CIRCLE;
        geofence.pointsString = "";
        geofence.radius = 1000;

        return geofence;
    }
}
