/*
 * Connects a dialog layout of eight check boxes to a NotificationSettingsVM in both directions.
 * Model values reach the boxes through executeBindings, which only touches the parts marked in the
 * mDirtyFlags bitmask. setSettings, the model's property-change callbacks and invalidateAll set
 * those bits and request a rebind. User clicks travel back through eight InverseBindingListener
 * fields, each calling the matching model setter. The constructor must locate every view through
 * mapBindings before invalidateAll schedules the first full pass, and that pass is also the one
 * that installs the listeners.
 */
package pl.talrotro.trackman.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.viewmodels.NotificationSettingsVM;

public class DialogNotificationSettingsBinding extends ViewDataBinding {
    /**
     * No other binding layouts are embedded in this layout, so mapBindings has no includes to
     * resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps view ids to slots in the bindings array. Slots 9–15 hold the seven table rows found
        // by id. Slots 0–8 (the root and the eight boxes) are found through their binding tags
        // instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.notification_geofences, 9);
        sViewsWithIds.put(R.id.notification_overspeed, 10);
        sViewsWithIds.put(R.id.notification_policies, 11);
        sViewsWithIds.put(R.id.notification_maintenances, 12);
        sViewsWithIds.put(R.id.notification_fuel_consumption, 13);
        sViewsWithIds.put(R.id.notification_temperature, 14);
        sViewsWithIds.put(R.id.notification_ecu, 15);
    }

    /**
     * The row fields are exposed for callers, and no data is bound to them here. The temperature,
     * fuel consumption and ECU rows have no check box bound in this class.
     */
    @NonNull
    public final android.widget.TableRow notificationEcu;
    @NonNull
    public final android.widget.TableRow notificationFuelConsumption;
    @NonNull
    public final android.widget.TableRow notificationGeofences;
    @NonNull
    public final android.widget.TableRow notificationMaintenances;
    @NonNull
    public final android.widget.TableRow notificationOverspeed;
    @NonNull
    public final android.widget.TableRow notificationPolicies;
    @NonNull
    public final android.widget.TableRow notificationTemperature;
    @NonNull
    private final android.widget.TableLayout rootLayout;
    @NonNull
    private final android.support.v7.widget.AppCompatCheckBox checkGeofenceNotifications;
    @NonNull
    private final android.support.v7.widget.AppCompatCheckBox checkGeofenceAlerts;
    @NonNull
    private final android.support.v7.widget.AppCompatCheckBox checkOverspeedNotifications;
    @NonNull
    private final android.support.v7.widget.AppCompatCheckBox checkOverspeedAlerts;
    @NonNull
    private final android.support.v7.widget.AppCompatCheckBox checkPolicyNotifications;
    @NonNull
    private final android.support.v7.widget.AppCompatCheckBox checkPolicyAlerts;
    @NonNull
    private final android.support.v7.widget.AppCompatCheckBox checkMaintenanceNotifications;
    @NonNull
    private final android.support.v7.widget.AppCompatCheckBox checkMaintenanceAlerts;
    /**
     * The current model. It may be null, and then every box shows unchecked on the next pass
     * because the read defaults are false.
     */
    @Nullable
    private NotificationSettingsVM mSettings;
    /**
     * Holds one bit per entry in the flag mapping at the bottom. It starts at -1 (all bits set)
     * until the constructor's invalidateAll narrows it to 0x200.
     */
    private long mDirtyFlags = -1;
    // Each listener writes the checkbox state back to the view model
    private InverseBindingListener checkGeofenceNotificationsChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean geofenceNotifications = checkGeofenceNotifications.isChecked();
            boolean modelSettingsJavaLangObjectNull = false;
            // mSettings is read once into a local, so the null check and the setter act on the
            // same object. With no model the click is dropped, and the box keeps its new state
            // until the next rebind.
            NotificationSettingsVM model = mSettings;
            modelSettingsJavaLangObjectNull = (model) != (null);
            if (modelSettingsJavaLangObjectNull) {
                model.setGeofenceNotifications(((boolean) (geofenceNotifications)));
            }
        }
    };
    /**
     * Follows the same pattern as the listener above, writing the box state to geofenceAlerts and
     * dropping it when no model is set.
     */
    private InverseBindingListener checkGeofenceAlertsChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean geofenceAlerts = checkGeofenceAlerts.isChecked();
            boolean modelSettingsJavaLangObjectNull = false;
            NotificationSettingsVM model = mSettings;
            modelSettingsJavaLangObjectNull = (model) != (null);
            if (modelSettingsJavaLangObjectNull) {
                model.setGeofenceAlerts(((boolean) (geofenceAlerts)));
            }
        }
    };
    private InverseBindingListener checkOverspeedNotificationsChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean overspeedNotifications = checkOverspeedNotifications.isChecked();
            boolean modelSettingsJavaLangObjectNull = false;
            NotificationSettingsVM model = mSettings;
            modelSettingsJavaLangObjectNull = (model) != (null);
            if (modelSettingsJavaLangObjectNull) {
                model.setOverspeedNotifications(((boolean) (overspeedNotifications)));
            }
        }
    };
    private InverseBindingListener checkOverspeedAlertsChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean overspeedAlerts = checkOverspeedAlerts.isChecked();
            boolean modelSettingsJavaLangObjectNull = false;
            NotificationSettingsVM model = mSettings;
            modelSettingsJavaLangObjectNull = (model) != (null);
            if (modelSettingsJavaLangObjectNull) {
                model.setOverspeedAlerts(((boolean) (overspeedAlerts)));
            }
        }
    };
    private InverseBindingListener checkPolicyNotificationsChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean policyNotifications = checkPolicyNotifications.isChecked();
            boolean modelSettingsJavaLangObjectNull = false;
            NotificationSettingsVM model = mSettings;
            modelSettingsJavaLangObjectNull = (model) != (null);
            if (modelSettingsJavaLangObjectNull) {
                model.setPolicyNotifications(((boolean) (policyNotifications)));
            }
        }
    };
    private InverseBindingListener checkPolicyAlertsChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean policyAlerts = checkPolicyAlerts.isChecked();
            boolean modelSettingsJavaLangObjectNull = false;
            NotificationSettingsVM model = mSettings;
            modelSettingsJavaLangObjectNull = (model) != (null);
            if (modelSettingsJavaLangObjectNull) {
                model.setPolicyAlerts(((boolean) (policyAlerts)));
            }
        }
    };
    private InverseBindingListener checkMaintenanceNotificationsChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean maintenanceNotifications = checkMaintenanceNotifications.isChecked();
            boolean modelSettingsJavaLangObjectNull = false;
            NotificationSettingsVM model = mSettings;
            modelSettingsJavaLangObjectNull = (model) != (null);
            if (modelSettingsJavaLangObjectNull) {
                model.setMaintenanceNotifications(((boolean) (maintenanceNotifications)));
            }
        }
    };
    private InverseBindingListener checkMaintenanceAlertsChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean maintenanceAlerts = checkMaintenanceAlerts.isChecked();
            boolean modelSettingsJavaLangObjectNull = false;
            NotificationSettingsVM model = mSettings;
            modelSettingsJavaLangObjectNull = (model) != (null);
            if (modelSettingsJavaLangObjectNull) {
                model.setMaintenanceAlerts(((boolean) (maintenanceAlerts)));
            }
        }
    };

    /**
     * Passes 1 as the count of observable fields, because only registration slot 0 (the settings
     * model) is used by updateRegistration.
     */
    public DialogNotificationSettingsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // Builds an array of 16 slots: indexes 0–8 come from tags and 9–15 from sViewsWithIds. The
        // casts below rely on that slot order, so a layout change means changing both places.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.rootLayout = ((android.widget.TableLayout) bindings[0]);
        // Tags on the bound views served only to find them in mapBindings, so each one is cleared
        // right after lookup.
        this.rootLayout.setTag(null);
        this.checkGeofenceNotifications = ((android.support.v7.widget.AppCompatCheckBox) bindings[1]);
        this.checkGeofenceNotifications.setTag(null);
        this.checkGeofenceAlerts = ((android.support.v7.widget.AppCompatCheckBox) bindings[2]);
        this.checkGeofenceAlerts.setTag(null);
        this.checkOverspeedNotifications = ((android.support.v7.widget.AppCompatCheckBox) bindings[3]);
        this.checkOverspeedNotifications.setTag(null);
        this.checkOverspeedAlerts = ((android.support.v7.widget.AppCompatCheckBox) bindings[4]);
        this.checkOverspeedAlerts.setTag(null);
        this.checkPolicyNotifications = ((android.support.v7.widget.AppCompatCheckBox) bindings[5]);
        this.checkPolicyNotifications.setTag(null);
        this.checkPolicyAlerts = ((android.support.v7.widget.AppCompatCheckBox) bindings[6]);
        this.checkPolicyAlerts.setTag(null);
        this.checkMaintenanceNotifications = ((android.support.v7.widget.AppCompatCheckBox) bindings[7]);
        this.checkMaintenanceNotifications.setTag(null);
        this.checkMaintenanceAlerts = ((android.support.v7.widget.AppCompatCheckBox) bindings[8]);
        this.checkMaintenanceAlerts.setTag(null);
        this.notificationEcu = ((android.widget.TableRow) bindings[15]);
        this.notificationFuelConsumption = ((android.widget.TableRow) bindings[13]);
        this.notificationGeofences = ((android.widget.TableRow) bindings[9]);
        this.notificationMaintenances = ((android.widget.TableRow) bindings[12]);
        this.notificationOverspeed = ((android.widget.TableRow) bindings[10]);
        this.notificationPolicies = ((android.widget.TableRow) bindings[11]);
        this.notificationTemperature = ((android.widget.TableRow) bindings[14]);
        // Links the root view back to this binding, so DataBindingUtil can find the binding from
        // the view later.
        setRootTag(root);
        // Schedules the first pass with the full-rebind bit, so the listeners get installed and
        // every box is read from the model.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The field is replaced rather than ORed, because 0x200 alone is enough: every
                // mask in executeBindings includes it.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true while any bit is set, that is, between a change and the next
            // executeBindings, which clears the field.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id other than settings, so callers can tell an unknown variable
        // from one that was set.
        boolean variableSet = true;
        // 42: settings
        if (42 == variableId) {
            setSettings((NotificationSettingsVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSettings(@Nullable NotificationSettingsVM Settings) {
        // Moves change observation in slot 0 from the old model to the new one, so onFieldChange
        // only hears from the current model.
        updateRegistration(0, Settings);
        this.mSettings = Settings;
        synchronized(this) {
            // Bit 0x1 is part of every per-box mask, so a new model refreshes all eight boxes.
            // Example: mDirtyFlags 0 becomes 0x1, and in executeBindings 0x1 & 0x203 is nonzero,
            // so geofenceNotifications is read again.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that its settings variable changed.
        notifyPropertyChanged(42);
        super.requestRebind();
    }
    @Nullable
    public NotificationSettingsVM getSettings() {
        return mSettings;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registration made, in setSettings. Any other slot returns false,
        // which requests no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeSettings((NotificationSettingsVM) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property id reported by the model into a dirty bit and returns true to request a
     * rebind. Unknown ids return false and leave the boxes alone. Each branch sets only its own
     * bit, so one property change re-reads one getter and updates one box.
     */
    private boolean onChangeSettings(NotificationSettingsVM Settings, int fieldId) {
        // 0: all properties changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // geofenceNotifications
        else if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // geofenceAlerts
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // overspeedNotifications
        else if (fieldId == 28) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // overspeedAlerts
        else if (fieldId == 27) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // policyNotifications
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // policyAlerts
        else if (fieldId == 33) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // maintenanceNotifications
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // maintenanceAlerts
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock. A change that arrives during this pass
        // then sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Uses a single local copy, so the whole pass reads from one model even if setSettings
        // runs meanwhile.
        NotificationSettingsVM model = mSettings;
        // These false defaults are what the boxes show when the model is null.
        boolean modelSettingsGeofenceNotifications = false;
        boolean modelSettingsGeofenceAlerts = false;
        boolean modelSettingsOverspeedNotifications = false;
        boolean modelSettingsOverspeedAlerts = false;
        boolean modelSettingsPolicyNotifications = false;
        boolean modelSettingsPolicyAlerts = false;
        boolean modelSettingsMaintenanceAlerts = false;
        boolean modelSettingsMaintenanceNotifications = false;



        // 0x3ff covers bits 0–9, which is every flag in the mapping.
        if ((dirtyFlags & 0x3ffL) != 0) {


                // Each mask is full rebind, plus model replaced, plus one property. Example: 0x301
                // = 0x200 + 0x100 + 0x1, so maintenanceAlerts is read again on a full pass, a new
                // model or a maintenanceAlerts change. A geofenceAlerts change alone (0x4) skips
                // this read.
                if (((dirtyFlags & 0x301L) != 0)) {
                        if (model != null) {
                            modelSettingsMaintenanceAlerts = model.getMaintenanceAlerts();
                        }
                }
                if (((dirtyFlags & 0x211L) != 0)) {
                        if (model != null) {
                            modelSettingsOverspeedAlerts = model.getOverspeedAlerts();
                        }
                }
                if (((dirtyFlags & 0x209L) != 0)) {
                        if (model != null) {
                            modelSettingsOverspeedNotifications = model.getOverspeedNotifications();
                        }
                }
                if (((dirtyFlags & 0x221L) != 0)) {
                        if (model != null) {
                            modelSettingsPolicyNotifications = model.getPolicyNotifications();
                        }
                }
                if (((dirtyFlags & 0x205L) != 0)) {
                        if (model != null) {
                            modelSettingsGeofenceAlerts = model.getGeofenceAlerts();
                        }
                }
                if (((dirtyFlags & 0x203L) != 0)) {
                        if (model != null) {
                            modelSettingsGeofenceNotifications = model.getGeofenceNotifications();
                        }
                }
                if (((dirtyFlags & 0x281L) != 0)) {
                        if (model != null) {
                            modelSettingsMaintenanceNotifications = model.getMaintenanceNotifications();
                        }
                }
                if (((dirtyFlags & 0x241L) != 0)) {
                        if (model != null) {
                            modelSettingsPolicyAlerts = model.getPolicyAlerts();
                        }
                }
                }
        if ((dirtyFlags & 0x203L) != 0) {

            // The adapter's setChecked leaves a box untouched when it already matches. So a value
            // the inverse listener just wrote to the model does not bounce back and fire the
            // listener again.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkGeofenceNotifications, modelSettingsGeofenceNotifications);
        }
        // Listeners are attached only on the full-rebind pass, and later passes keep them. The
        // null OnCheckedChangeListener means the inverse listener is the only callback wired to
        // each box.
        if ((dirtyFlags & 0x200L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkGeofenceNotifications, (android.widget.CompoundButton.OnCheckedChangeListener)null, checkGeofenceNotificationsChanged);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkGeofenceAlerts, (android.widget.CompoundButton.OnCheckedChangeListener)null, checkGeofenceAlertsChanged);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkOverspeedNotifications, (android.widget.CompoundButton.OnCheckedChangeListener)null, checkOverspeedNotificationsChanged);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkOverspeedAlerts, (android.widget.CompoundButton.OnCheckedChangeListener)null, checkOverspeedAlertsChanged);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkPolicyNotifications, (android.widget.CompoundButton.OnCheckedChangeListener)null, checkPolicyNotificationsChanged);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkPolicyAlerts, (android.widget.CompoundButton.OnCheckedChangeListener)null, checkPolicyAlertsChanged);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkMaintenanceNotifications, (android.widget.CompoundButton.OnCheckedChangeListener)null, checkMaintenanceNotificationsChanged);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkMaintenanceAlerts, (android.widget.CompoundButton.OnCheckedChangeListener)null, checkMaintenanceAlertsChanged);
        }
        // The remaining setChecked blocks use the same masks as the reads above, so a box is
        // written only when its value was just read.
        if ((dirtyFlags & 0x205L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkGeofenceAlerts, modelSettingsGeofenceAlerts);
        }
        if ((dirtyFlags & 0x209L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkOverspeedNotifications, modelSettingsOverspeedNotifications);
        }
        if ((dirtyFlags & 0x211L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkOverspeedAlerts, modelSettingsOverspeedAlerts);
        }
        if ((dirtyFlags & 0x221L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkPolicyNotifications, modelSettingsPolicyNotifications);
        }
        if ((dirtyFlags & 0x241L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkPolicyAlerts, modelSettingsPolicyAlerts);
        }
        if ((dirtyFlags & 0x281L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkMaintenanceNotifications, modelSettingsMaintenanceNotifications);
        }
        if ((dirtyFlags & 0x301L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkMaintenanceAlerts, modelSettingsMaintenanceAlerts);
        }
    }
    @NonNull
    public static DialogNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil, which inflates the layout into root when attachToRoot is
        // true and picks the binding class from the layout id.
        return (DialogNotificationSettingsBinding)DataBindingUtil.<DialogNotificationSettingsBinding>inflate(inflater, pl.talrotro.trackman.R.layout.dialog_notification_settings, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogNotificationSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, so no container layout params are applied. The result then
        // goes through the tag check in bind.
        return bind(inflater.inflate(pl.talrotro.trackman.R.layout.dialog_notification_settings, null, false), bindingComponent);
    }
    @NonNull
    public static DialogNotificationSettingsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogNotificationSettingsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose root tag differs from the one this class expects, such as a view
        // inflated from another layout. A null tag also fails, because equals is called on the
        // literal.
        if (!"layout/dialog_notification_settings_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogNotificationSettingsBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): settings
        flag 1 (0x2L): settings.geofenceNotifications
        flag 2 (0x4L): settings.geofenceAlerts
        flag 3 (0x8L): settings.overspeedNotifications
        flag 4 (0x10L): settings.overspeedAlerts
        flag 5 (0x20L): settings.policyNotifications
        flag 6 (0x40L): settings.policyAlerts
        flag 7 (0x80L): settings.maintenanceNotifications
        flag 8 (0x100L): settings.maintenanceAlerts
        flag 9 (0x200L): full rebind
    flag mapping end*/
}
