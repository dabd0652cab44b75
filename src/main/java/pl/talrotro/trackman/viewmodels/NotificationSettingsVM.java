package pl.talrotro.trackman.viewmodels;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import pl.talrotro.trackman.BR;
import pl.talrotro.trackman.settings.AlertSettings;

/**
 * View Model for settings of type of Alerts and Notifications
 */
public class NotificationSettingsVM extends BaseObservable {
    private AlertSettings settings;

    /**
     * Inits props for settings object
     * @param settings AlertSettings for framework props
     */
    public NotificationSettingsVM(AlertSettings settings) {
        this.settings = settings;
    }

    /**
     * Determines if geofence notifications should be displayed
     * @return is notifications enabled
     */
    @Bindable
    public boolean getGeofenceNotifications() {
        return getNotifications(AlertSettings.AlertType.GEOFENCE);
    }

    /**
     * Determines if geofence alerts should be displayed
     * @return is alerts enabled
     */
    @Bindable
    public boolean getGeofenceAlerts() {
        return getAlerts(AlertSettings.AlertType.GEOFENCE);
    }

    /**
     * Sets if geofence notifications should be displayed
     * @param value is notifications set to display
     */
    public void setGeofenceNotifications(boolean value) {
        setNotifications(AlertSettings.AlertType.GEOFENCE, value);
        // Both properties are notified because changing one switch can change what the other
        // reads.
        notifyPropertyChanged(BR.geofenceNotifications);
        notifyPropertyChanged(BR.geofenceAlerts);
    }

    /**
     * Sets if geofence alerts should be displayed
     * @param value is alerts set to display
     */
    public void setGeofenceAlerts(boolean value) {
        setAlerts(AlertSettings.AlertType.GEOFENCE, value);
        notifyPropertyChanged(BR.geofenceNotifications);
        notifyPropertyChanged(BR.geofenceAlerts);
    }

    /**
     * Determines if overspeed notifications should be displayed
     * @return is overspeed notifications enabled
     */
    @Bindable
    public boolean getOverspeedNotifications() {
        return getNotifications(AlertSettings.AlertType.OVERSPEED);
    }

    /**
     * Determines if overspeed alerts should be displayed
     * @return is overspeed alerts enabled
     */
    @Bindable
    public boolean getOverspeedAlerts() {
        return getAlerts(AlertSettings.AlertType.OVERSPEED);
    }

    /**
     * Sets if overspeed notifications should be displayed
     * @param value is overspeed notifications set to display
     */
    public void setOverspeedNotifications(boolean value) {
        setNotifications(AlertSettings.AlertType.OVERSPEED, value);
        notifyPropertyChanged(BR.overspeedNotifications);
        notifyPropertyChanged(BR.overspeedAlerts);
    }

    /**
     * Sets if overspeed alerts should be displayed
     * @param value is overspeed alerts set to display
     */
    public void setOverspeedAlerts(boolean value) {
        setAlerts(AlertSettings.AlertType.OVERSPEED, value);
        notifyPropertyChanged(BR.overspeedNotifications);
        notifyPropertyChanged(BR.overspeedAlerts);
    }

    /**
     * Determines if policy notifications should be displayed
     * @return is policy notifications enabled
     */
    @Bindable
    public boolean getPolicyNotifications() {
        return getNotifications(AlertSettings.AlertType.POLICY);
    }

    /**
     * Determines if policy alerts should be displayed
     * @return is policy alerts enabled
     */
    @Bindable
    public boolean getPolicyAlerts() {
        return getAlerts(AlertSettings.AlertType.POLICY);
    }

    /**
     * Sets if policy notifications should be displayed
     * @param value is policy notifications set to display
     */
    public void setPolicyNotifications(boolean value) {
        setNotifications(AlertSettings.AlertType.POLICY, value);
        notifyPropertyChanged(BR.policyNotifications);
        notifyPropertyChanged(BR.policyAlerts);
    }

    /**
     * Sets if policy alerts should be displayed
     * @param value is policy alerts set to display
     */
    public void setPolicyAlerts(boolean value) {
        setAlerts(AlertSettings.AlertType.POLICY, value);
        notifyPropertyChanged(BR.policyNotifications);
        notifyPropertyChanged(BR.policyAlerts);
    }

    /**
     * Determines if maintenance notifications should be displayed
     * @return is maintenance notifications enabled
     */
    @Bindable
    public boolean getMaintenanceNotifications() {
        return getNotifications(AlertSettings.AlertType.MAINTENANCE);
    }

    /**
     * Determines if maintenance alerts should be displayed
     * @return is maintenance alerts enabled
     */
    @Bindable
    public boolean getMaintenanceAlerts() {
        return getAlerts(AlertSettings.AlertType.MAINTENANCE);
    }

    /**
     * Sets if maintenance notifications should be displayed
     * @param value is maintenance notifications set to display
     */
    public void setMaintenanceNotifications(boolean value) {
        setNotifications(AlertSettings.AlertType.MAINTENANCE, value);
        notifyPropertyChanged(BR.maintenanceNotifications);
        notifyPropertyChanged(BR.maintenanceAlerts);
    }

    /**
     * Sets if maintenance alerts should be displayed
     * @param value is maintenance alerts set to display
     */
    public void setMaintenanceAlerts(boolean value) {
        setAlerts(AlertSettings.AlertType.MAINTENANCE, value);
        notifyPropertyChanged(BR.maintenanceNotifications);
        notifyPropertyChanged(BR.maintenanceAlerts);
    }

    private boolean getNotifications(AlertSettings.AlertType type) {
        // NOTIFICATION implies alerts are on, since getAlerts is true for any mode other than
        // NONE.
        return settings.getMode(type) == AlertSettings.AlertMode.NOTIFICATION;
    }

    private boolean getAlerts(AlertSettings.AlertType type) {
        return settings.getMode(type) != AlertSettings.AlertMode.NONE;
    }

    private void setNotifications(AlertSettings.AlertType type, boolean value) {
        // Turning notifications on forces NOTIFICATION, which also turns alerts on. Turning them
        // off drops back to ALERT.
        AlertSettings.AlertMode mode = value ? AlertSettings.AlertMode.NOTIFICATION : AlertSettings.AlertMode.ALERT;
        // If alerts were already off, switching notifications off keeps the mode at NONE instead
        // of re-enabling alerts.
        if(!value && settings.getMode(type) == AlertSettings.AlertMode.NONE) {
            mode = AlertSettings.AlertMode.NONE;
        }
        settings.setMode(type, mode);
    }

    private void setAlerts(AlertSettings.AlertType type, boolean value) {
        // Turning alerts off always gives NONE, which also clears notifications.
        AlertSettings.AlertMode mode = value ? AlertSettings.AlertMode.ALERT : AlertSettings.AlertMode.NONE;
        // If notifications were on, turning alerts on keeps NOTIFICATION instead of downgrading it
        // to ALERT.
        if(value && settings.getMode(type) == AlertSettings.AlertMode.NOTIFICATION) {
            mode = AlertSettings.AlertMode.NOTIFICATION;
        }
        settings.setMode(type, mode);
    }

    /**
     * Returns the same object the model has been changing, not a copy.
     */
    public AlertSettings toSettingsObject() {
        return settings;
    }
}
