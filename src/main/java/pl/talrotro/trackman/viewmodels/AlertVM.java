/*
 * Adapts one Alert for data-bound list and map views through the IEventVM methods. It formats the
 * alert time, builds a type-specific info line and a longer alert text from string resources, and
 * picks an icon by alert type. The selection flag is view-only state kept beside the alert, and
 * changing it notifies the bound views through the selected property.
 */
package pl.talrotro.trackman.viewmodels;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.text.DateFormat;

import pl.talrotro.androidcommons.utils.ContextUtils;
import pl.talrotro.trackman.BR;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.db.model.Alert;
import pl.talrotro.trackman.db.model.Position;

public class AlertVM extends BaseObservable implements IEventVM {
    private final Context context;
    private final Alert alert;
    /**
     * Not stored in the alert; it lives only as long as this wrapper and starts false.
     */
    private boolean selected;

    public AlertVM(Context context, Alert alert) {
        this.context = context;
        this.alert = alert;
    }

    public long getId() {
        return alert.getId();
    }

    public String getType() { return alert.getType().name(); }

    @Override
    public String getTime() {
        // getInstance gives the default-locale format with short date and time styles, so the text
        // follows the device locale.
        return DateFormat.getInstance().format(alert.getTime());
    }

    @Override
    public String getAdditionalInfo() {
        // Both geofence alert types read the alert's geofence directly, and fall back to a generic
        // label when that geofence has no name.
        if (alert.getType() == Alert.Type.GEO_FENCE_ENTER || alert.getType() == Alert.Type.GEO_FENCE_EXIT) {
            if (alert.getGeofence().getName() == null) {
                return context.getString(R.string.lbl_unknown_geofence);
            }
            return alert.getGeofence().getName();
        }
        else if (alert.getType() == Alert.Type.OVERSPEED) {
            // The speed fills the placeholder in the resource string; alerts without a speed use a
            // variant that has no placeholder.
            if (alert.getSpeed() != null) {
                return context.getString(R.string.lbl_alert_title_overspeed, alert.getSpeed());
            } else {
                return context.getString(R.string.lbl_alert_title_overspeed_unknown);
            }
        }
        else if (alert.getType() == Alert.Type.MAINTENANCE_REQUIRED) {
            return context.getString(R.string.lbl_alert_title_maintenance);
        }
        else {
            return context.getString(R.string.lbl_alert_title_other);
        }
    }

    @Override
    public Position getPosition() {
        return alert.getPosition();
    }

    @Override
    @Bindable
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
        notifyPropertyChanged(BR.selected);
    }

    @Override
    public float getTimeFontSize() {
        return ContextUtils.spToPx(context, 12);
    }

    public String getAlertText() {
        // Only maintenance alerts have body text. A known service date is placed in the message;
        // otherwise a distance-based message is used when both last service and interval are set.
        // Any other type, or missing data, returns null.
        switch (alert.getType()) {
            case MAINTENANCE_REQUIRED:
                if (alert.getServiceDate() != null)
                    return context.getString(R.string.alert_maintenance_required_message_date, alert.getServiceDate());
                else if (alert.getLastService() != null && alert.getServiceInterval() != null)
                    return context.getString(R.string.alert_maintenance_required_message_distance);
        }

        return null;
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, getIconId());
    }

    /**
     * Any type not listed here falls through to the generic unknown icon.
     */
    private int getIconId() {
        switch (alert.getType()) {
            case OVERSPEED:
                return R.drawable.alert_overspeed;
            case GEO_FENCE_EXIT:
                return R.drawable.alert_geofence_exit;
            case GEO_FENCE_ENTER:
                return R.drawable.alert_geofence_enter;
            case MAINTENANCE_REQUIRED:
                return R.drawable.alert_maintenance;
            default:
                return R.drawable.alert_unknown;
        }
    }
}
