/*
 * Wraps one Device for data-bound device list and details screens. Getters turn raw fields into
 * display text and drawables, and setters write straight into the same Device. Icon, model, color
 * and selection changes notify the bound views, while plain text fields do not. Model names and
 * icons come from the shared Configuration resources, and toDbModel hands back the edited Device
 * itself.
 */
package pl.talrotro.trackman.viewmodels;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pl.talrotro.trackman.BR;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.utils.DrawableFactory;

public class DeviceVM extends BaseObservable {
    /**
     * Day.month.year with 24-hour time; Locale.US keeps the digits Latin whatever the device
     * locale. Both formats are shared by every instance.
     */
    private static DateFormat FMT_DATE_TIME = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
    private static DateFormat FMT_DATE = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

    /**
     * Plain flag for callers to mark a pending load; it is not bindable, and changes to it notify
     * nothing.
     */
    private boolean isLoading;

    private boolean isSelected;
    /**
     * Holds the custom image once setCustomIcon runs; hasCustomIcon tells getCustomIcon whether
     * there is one.
     */
    private BitmapDrawable iconDrawable = null;
    private boolean hasCustomIcon = false;

    protected final Context context;
    protected final Device device;

    public DeviceVM(Context context, Device device) {
        this.context = context;
        this.device = device;
        isLoading = false;
    }

    public long getId() { return device.getId(); }

    /**
     * A custom image wins only while the device has no icon id, so picking a resource icon later
     * hides it without dropping it. Otherwise the device's own icon is shown, or the configured
     * default when it has none.
     */
    @Bindable
    public Drawable getIcon() {
        // if custom icon and does not override
            if (device.getIconId() == null && iconDrawable != null) {
                return iconDrawable;
            }
        // if device has not icon
        return device.getIcon() == null
                    ? Configuration.getResources().getDefaultIcon()
                    : device.getIcon();
    }

    public Long getResIconId() { return device.getResourcesIconId(); }

    public void setIconId(long id) { 
            device.setIconId(id);
        notifyPropertyChanged(BR.icon);
    }

    public Bitmap getCustomIcon() {
        return !hasCustomIcon
                ? null
                : iconDrawable.getBitmap();
    }

    /**
     * Clearing the icon id is what lets getIcon show this image instead of a resource icon.
     */
    public void setCustomIcon(Bitmap bmp) {
        iconDrawable = new BitmapDrawable(context.getResources(), bmp);
        device.setIconId(null);
        hasCustomIcon = true;
        notifyPropertyChanged(BR.icon);
    }

    public boolean isActive() { return device.isActive(); }
    public void setActive(boolean active) { device.setActive(active); }

    public String getName() {
        if (TextUtils.isEmpty(device.getName())) {
            return context.getString(R.string.lbl_no_name);
        }
        return device.getName();
    }

    public void setName(String name) { device.setName(name); }

    public String getAddress() {
        if (device.getLastPosition() != null && !TextUtils.isEmpty(device.getLastPosition().getAddress())) {
            return device.getLastPosition().getAddress();
        }
        return context.getString(R.string.lbl_no_address);
    }
    /**
     * Returns the later of the ignition and battery times, or null when neither exists. With
     * ignition at 10:00 and battery at 10:05 the battery time is shown, and equal times keep the
     * ignition one.
     */
    public String getLastUpdate() {
        if (device.getIgnTime() == null && device.getBatteryTime() == null) {
            return null;
        }
        // Choose most recent time
        Date mostRecentTime = device.getIgnTime() != null
                ? device.getIgnTime()
                : device.getBatteryTime();
        // If both are not null, we have to compare them
        if (device.getIgnTime() != null && device.getBatteryTime() != null) {
            if (device.getIgnTime().before(device.getBatteryTime())) {
                mostRecentTime = device.getBatteryTime();
            }
        }
       return FMT_DATE_TIME.format(mostRecentTime);
    }
    public String getLastPositionTime() {
        if (device.getLastPosition() != null && device.getLastPosition().getDeviceTime() != null) {
            return FMT_DATE_TIME.format(device.getLastPosition().getDeviceTime());
        }
        return null;
    }

    /**
     * A stale or unknown ignition state counts as off, so ignition is never shown as on for a
     * disconnected device.
     */
    public boolean isIgnitionEnabled() {
        if (device.getIgnition() != null && !isDisconnected()) {
            return device.getIgnition();
        }
        return false;
    }
    private boolean isDisconnected() {
        if (device.getIgnTime() == null) {
            return true;
        }
        // Milliseconds since the last ignition report; the limit below works out to 900000 ms.
        long diff = new Date().getTime() - device.getIgnTime().getTime();
        // consider device disconnected if last ignition status was sent more than 15 minutes ago
        return diff > (15 * 60 * 1000);
    }

    public Drawable getBatteryLevelDrawable() {
        if (device.getBatteryLevel() == null) {
            return null;
        }
        // Bands are 0–25, 26–50, 51–75 and 76–100, so 60 picks the 75 image; a level below 0 or
        // above 100 gets no image.
        int level = device.getBatteryLevel();
        if (level >= 0 && level <= 25) {
            return ContextCompat.getDrawable(context, R.drawable.device_details_battery25);
        } else if (level > 25 && level <= 50) {
            return ContextCompat.getDrawable(context, R.drawable.device_details_battery50);
        } else if (level > 50 && level <= 75) {
            return ContextCompat.getDrawable(context, R.drawable.device_details_battery75);
        } else if (level > 75 && level <= 100) {
            return ContextCompat.getDrawable(context, R.drawable.device_details_battery100);
        } else return null;
    }

    public String getPhoneNumber() { return device.getPhoneNumber(); }
    public void setPhoneNumber(String phoneNumber) { device.setPhoneNumber(phoneNumber); }

    public long getModelId() { return device.getModelId(); }
    /**
     * Name and icon are both looked up from the model id, so both bindings are refreshed.
     */
    public void setModelId(long id) { 
            device.setModelId(id);
        notifyPropertyChanged(BR.modelIcon);
        notifyPropertyChanged(BR.modelName);
    }

    @Bindable
    public String getModelName() {
        // A model id unknown to the configured resources gives null, for both name and icon.
        DeviceModelVM model = Configuration.getResources().getDeviceModel(device.getModelId());
        if (model == null)
            return null;
        return model.getName();
    }

    @Bindable
    public Drawable getModelIcon() {
        DeviceModelVM model = Configuration.getResources().getDeviceModel(device.getModelId());
        if (model == null)
            return null;
        return model.getIcon();
    }

    @Bindable
    public Drawable getTrackColor() {
        return DrawableFactory.createSwatch(context, device.getColor());
    }
    public int getTrackColorRaw() { return device.getColor(); }
    /**
     * Notifies trackColor so that getTrackColor builds a new swatch for the new color.
     */
    public void setTrackColor(int color) { 
            device.setColor(color);
        notifyPropertyChanged(BR.trackColor);
    }

    public String getDescription() { return device.getDescription(); }
    public void setDescription(String description) { device.setDescription(description); }

    public String getPlateNumber() { return device.getPlateNumber(); }
    public void setPlateNumber(String plateNumber) { device.setPlateNumber(plateNumber); }

    public String getImei() { return device.getUniqueId(); }

    @Bindable
    public boolean isSelected() { return isSelected; }
    public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        notifyPropertyChanged(BR.selected);
    }

    public Double getSpeed() {
        if (device.getLastPosition() == null)
            return null;
        return device.getLastPosition().getSpeed();
    }

    public boolean getHasAlerts() {
        return device.hasAlerts();
    }
    public boolean getBlocked() {
        return device.isBlocked();
    }

    /**
     * Zero stands for no limit: a null limit reads as 0, and setting 0 stores null.
     */
    public int getSpeedLimit() {
        if (device.getSpeedLimit() == null) {
            return 0;
        }
        return device.getSpeedLimit();
    }
    public void setSpeedLimit(int speed) {
        if (speed == 0) {
            device.setSpeedLimit(null);
        } else {
            device.setSpeedLimit(speed);
        }
    }

    /**
     * A device without a stored capacity shows 60, the same value setFuelCapacity falls back to.
     */
    @Bindable
    public String getFuelCapacity() {
        if (device.getFuelCapacity() == null) {
            return "60";
        }
        return device.getFuelCapacity().toString();
    }
    /**
     * Empty input clears the value. Otherwise the text is parsed and clamped to 1–9000, so "0.5"
     * stores 1, "12000" stores 9000 and unparseable text stores 60.
     */
    public void setFuelCapacity(String fuelCapacity) {
        if (TextUtils.isEmpty(fuelCapacity)) {
            device.setFuelCapacity(null);
            return;
        }

        double value = 60d;
        try {
            value = Double.parseDouble(fuelCapacity);
            // do not accept invalid values
            if (value > 9000d) {
                value = 9000d;
            }

            if (value < 1d) {
                value = 1d;
            }
        } catch (NumberFormatException e) {
            /* above already initialized to 60 */
        }

        device.setFuelCapacity(value);
    }

    /**
     * Armed true gives the red arm image; false or unknown gives the plain one. getDisarmDrawable
     * mirrors this, with green only for false, so an unknown state highlights neither.
     */
    public Drawable getArmDrawable() {
        if (device.isAutoAlarmArmed() != null && device.isAutoAlarmArmed()) {
            return ContextCompat.getDrawable(context, R.drawable.device_panel_left_up_red);
        }
        return ContextCompat.getDrawable(context, R.drawable.device_panel_left_up);
    }

    public android.graphics.drawable.Drawable getDisarmDrawable() {
        if (device.isAutoAlarmArmed() != null && !device.isAutoAlarmArmed()) {
            return ContextCompat.getDrawable(context, R.drawable.device_panel_right_up_green);
        }
        return ContextCompat.getDrawable(context, R.drawable.device_panel_right_up);
    }

    public int getHistoryLength() {
        return device.getActualHistoryLength();
    }

    public String getHistoryLengthTooltip() {
        String url = context.getString(R.string.misc_app_url);
        return context.getString(R.string.lbl_device_details_history_icon_tip, url);
    }

    public int getLeftSubscriptionDays() {
        return device.getLeftSubscriptionDays();
    }

    /**
     * Zero days left gives the invalid-subscription text. Otherwise the end date is today plus the
     * remaining days, so 10 days left shows the date ten days from now.
     */
    public String getSubscriptionTooltip() {
        String url = context.getString(R.string.misc_app_url);
        int leftDays = getLeftSubscriptionDays();
        if (leftDays == 0) {
            return context.getString(R.string.lbl_device_details_subscription_icon_tip_invalid, url);
        }
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, leftDays);
        return context.getString(R.string.lbl_device_details_subscription_icon_tip, FMT_DATE.format(cal.getTime()), url);
    }

    /**
     * True for a current subscription with at most 7 days left whose warning has not been shown
     * yet.
     */
    public boolean shouldShowExpirationAlert() {
        return !device.isSubscriptionOutdated()
                && !device.wasExpirationAlertShown()
                && device.getLeftSubscriptionDays() <= 7;
    }

    public long getHistoryStartInMillis() {
        return device.getHistoryStartInMillis();
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setIsLoading(boolean loading) {
        isLoading = loading;
    }

    /**
     * Returns the wrapped Device itself, carrying every change made through the setters.
     */
    public Device toDbModel() {
        return device;
    }
}
