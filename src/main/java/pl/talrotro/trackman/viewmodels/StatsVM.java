/*
 * Accumulates trip statistics for one device from a stream of positions and draws them as a track.
 * addPosition updates the start and end times for every position. Only valid positions that the
 * classifier does not mark NONE feed the track, the distance, the speed figures and the time spent
 * in each speed class. The time between two accepted positions is split evenly between the
 * previous position's class and the current one's. The getters turn these totals into formatted
 * labels and into fractions of the period from the first accepted position to the last.
 */
package pl.talrotro.trackman.viewmodels;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Position;
import pl.talrotro.trackman.utils.DistanceCalculator;
import pl.talrotro.trackman.utils.map.IMapObject;
import pl.talrotro.trackman.utils.map.MapStatsTrack;

public class StatsVM implements IStatsVM, IMapObject {
    private final Context context;
    private final Device device;
    /**
     * Sum of DistanceCalculator distances between consecutive accepted positions.
     */
    protected float totalDistance = 0;
    private IPositionClassifier classifier;
    private Date firstPositionTime;
    private Date lastPositionTime;
    private DateFormat format;
    private Position lastPosition;
    private MapStatsTrack track;
    /**
     * Milliseconds credited to each speed class; every class starts at 0, so the unboxing
     * additions never meet null.
     */
    private Map<SpeedClass, Long> speedStats;
    private float maxSpeed = 0;
    /**
     * speedSum and inMotionCount only count positions with a speed of at least 1, which gives an
     * average speed while moving.
     */
    private float speedSum = 0;
    private int inMotionCount = 0;

    /**
     * Stats view model constructor
     * @param context Application context
     */
    public StatsVM(Context context, Device device, IPositionClassifier classifier) {
        this.context = context;
        this.device = device;
        format = new SimpleDateFormat("dd.MM.yyyy H:mm", Locale.US);
        this.classifier = classifier;
        track = new MapStatsTrack(context, device);
        // Seeds the drawn track with the device's last known position before any positions are
        // added.
        track.setLatestPosition(device.getLastPosition());
        speedStats = new EnumMap<>(SpeedClass.class);
        for(SpeedClass sc: SpeedClass.values())
            speedStats.put(sc, 0L);
    }

    /**
     * Add position to statistics
     * @param pos position to add to statistics
     */
    @Override
    public void addPosition(Position pos) {
        // Start and end times come from every position, valid or not, before any filtering
        // happens.
        if(firstPositionTime == null)
            firstPositionTime = pos.getDeviceTime();
        lastPositionTime = pos.getDeviceTime();

        if(!pos.isValid())
            return;

        SpeedClass posClass = classifier.classify(pos);

        if (posClass == SpeedClass.NONE)
            return;

        if(pos.isValid()) {
            track.addPosition(pos);
        }


        // Example: previous position at 10:00:00 classed WALK and current at 10:00:10 classed RUN
        // gives 5000 ms to each class; an odd gap loses 1 ms to integer halving. A null class adds
        // no time. With no earlier accepted position, the start time moves to this position, so
        // the period leaves out earlier rejected positions.
        if(lastPosition != null) {
            long time = pos.getDeviceTime().getTime() - lastPosition.getDeviceTime().getTime();

            SpeedClass prevPosClass = classifier.classify(lastPosition);

            if (prevPosClass != null) {
                speedStats.put(prevPosClass, speedStats.get(prevPosClass) + time / 2);
            }

            if(posClass != null) {
                speedStats.put(posClass, speedStats.get(posClass) + time / 2);
            }

            if(lastPosition.isValid() || pos.isValid()) {
                totalDistance += DistanceCalculator.distanceBetween(lastPosition, pos);
            }
        }
        else
            firstPositionTime = pos.getDeviceTime();


        // Speeds below 1 count as not moving, so they are left out of the average.
        if(pos.getSpeed() != null && pos.getSpeed() >= 1)
        {
            speedSum+=pos.getSpeed();
            inMotionCount++;
        }

        if(pos.getSpeed() != null && pos.getSpeed() > maxSpeed)
            maxSpeed = pos.getSpeed().floatValue();

        // Only accepted positions become lastPosition, so the next time gap skips any rejected
        // positions in between.
        lastPosition = pos;
    }

    /**
     * Draws stats map objects on given base object
     * @param map base object
     * @return stats drawn object
     */
    @Override
    public Object draw(GoogleMap map) {
        return track.draw(map);
    }

    /**
     * Get object bounds
     *
     * @return bounds where object are placed
     */
    @Override
    public LatLngBounds getBounds() {
        return track.getBounds();
    }

    /**
     * Get name of device
     * @return name of device
     */
    public String getDeviceName() {
        // A missing device or an empty name gives an empty string.
        if(device == null || TextUtils.isEmpty(device.getName()))
            return "";
        else
            return device.getName();
    }

    /**
     * Getter for percent of rest
     * @return percent of rest in time
     */
    public float getRestPercent() {
        return getSpeedClassPercent(SpeedClass.REST);
    }

    public String getRestLabel() {
        return getSpeedClassLabel(SpeedClass.REST);
    }

    /**
     * Getter for percent of walking
     * @return percent of walking in time
     */
    public float getWalkPercent() {
        return getSpeedClassPercent(SpeedClass.WALK);
    }

    public String getWalkLabel() {
        return getSpeedClassLabel(SpeedClass.WALK);
    }

    /**
     * Getter for percent of running
     * @return percent of running in time
     */
    public float getRunPercent() {
        return getSpeedClassPercent(SpeedClass.RUN);
    }

    public String getRunLabel() {
        return getSpeedClassLabel(SpeedClass.RUN);
    }

    /**
     * Getter for label with start time
     * @return start time as string
     */
    public String getStartTime() {
        if(firstPositionTime == null)
            return context.getString(R.string.lbl_stats_unknown_value);
        else
            return format.format(firstPositionTime);
    }

    /**
     * Getter for label with end time
     * @return End time from position
     */
    public String getEndTime() {
        if(lastPositionTime == null)
            return context.getString(R.string.lbl_stats_unknown_value);
        else
            return format.format(lastPositionTime);
    }

    /**
     * Getter for label with total distance
     * @return total distance as string
     */
    public String getTotalDistance() {
        return context.getString(R.string.lbl_stats_total_distance_format, totalDistance);
    }

    public String getTotalMotionDuration() {
        // Walk plus run milliseconds are truncated to whole seconds and split into hours, minutes
        // and seconds; 3,725,000 ms gives 3725 s, shown as 1, 2 and 5.
        long sum = (speedStats.get(SpeedClass.RUN) + speedStats.get(SpeedClass.WALK)) / 1000;
        return context.getString(R.string.lbl_stats_in_motion_format, sum / 3600, (sum / 60) % 60, sum % 60);
    }

    public String getAvgSpeed() {
        // Zero when no position reached speed 1, which avoids dividing by zero.
        float avgSpeed = inMotionCount == 0 ? 0 : speedSum/inMotionCount;
        return context.getString(R.string.lbl_stats_speed_format, avgSpeed);
    }

    public String getMaxSpeed() {
        return context.getString(R.string.lbl_stats_speed_format, maxSpeed);
    }

    protected Context getContext() {
        return context;
    }

    protected  String getSpeedClassLabel(SpeedClass speedClass) {
        // Hours and minutes only; 5,400,000 ms gives 5400 s, formatted as 01:30.
        long value = speedStats.get(speedClass) / 1000;
        return String.format("%02d:%02d", value / 3600, (value / 60) % 60);
    }

    /**
     * Returns a fraction, not a percent: 30 minutes of walking over a 2-hour period gives 0.25. A
     * zero-length period gives 0.
     */
    protected float getSpeedClassPercent(SpeedClass speedClass) {
        if(getPeriodLength() == 0)
            return 0.0f;

        return (float)speedStats.get(speedClass) / (float)getPeriodLength();
    }

    /**
     * Device time from the first accepted position to the last one, in milliseconds.
     */
    protected long getPeriodLength() {
        if(lastPosition == null || firstPositionTime == null)
            return 0;

        return lastPosition.getDeviceTime().getTime() - firstPositionTime.getTime();
    }

    /**
     * Zoom changes are ignored; the stats track is not told about them.
     */
    @Override
    public void onZoomChanged(float zoom) {
    }

    /**
     * NONE makes addPosition drop a position before it touches the track or any totals.
     */
    public enum SpeedClass {
        NONE,
        REST,
        WALK,
        RUN
    }

    /**
     * Gives the speed class of a position; addPosition calls it for the new position and again for
     * the previous accepted one.
     */
    public interface IPositionClassifier {
        SpeedClass classify(Position pos);
    }
}
