/*
 * Binds a device-details screen to a DeviceVM and two click listeners. Each setter stores its
 * value, sets a bit in mDirtyFlags and requests a rebind, and executeBindings later reads and
 * clears those bits to decide which views to refresh. Bit 1 marks the device, 8 the phone
 * listener, 16 the stats listener and 32 a full refresh set by invalidateAll; onFieldChange adds
 * bit 1 when the registered view model reports a change, and bits 2 or 4 for the two included
 * subscription-info bindings. Those two child bindings are invalidated, given the lifecycle owner
 * and executed together with this one.
 */
package pl.talrotro.trackman.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.viewmodels.DeviceVM;
import pl.talrotro.trackman.views.VisibleClickableButton;

/**
 * Exposes the layout's named views and the two included CustomSubscriptionInfoBinding children as
 * public fields; the private mboundView fields are unnamed views that only receive bound values.
 */
public class FragmentDeviceDetailsBinding extends ViewDataBinding {
    /**
     * Describes the two layouts included inside the container at binding index 8 and where their
     * bindings land (14 and 15); filled in the static block.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that have ids but no bound values, mapped to binding indices 16 to 18; the constructor
     * leaves their tags in place.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextView deviceAddress;
    @NonNull
    public final VisibleClickableButton deviceDetailsAlerts;
    @NonNull
    public final VisibleClickableButton deviceDetailsArm;
    @NonNull
    public final VisibleClickableButton deviceDetailsDisarm;
    @NonNull
    public final VisibleClickableButton deviceDetailsMap;
    @NonNull
    public final VisibleClickableButton deviceDetailsSettings;
    @NonNull
    public final TextView deviceName;
    @NonNull
    public final FrameLayout flSubscriptionInfo;
    @NonNull
    public final ImageView ivPetStats;
    @NonNull
    public final ImageView ivPhone;
    /**
     * Annotated nullable, yet invalidateAll, hasPendingBindings, setLifecycleOwner and
     * executeBindings call it without a check, so the included layout has to be present.
     */
    @Nullable
    public final CustomSubscriptionInfoBinding layoutHistoryLength;
    @Nullable
    public final CustomSubscriptionInfoBinding layoutLeftSubscription;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final TextView mboundView4;
    @NonNull
    private final TextView mboundView5;
    @NonNull
    private final ImageView mboundView6;
    @NonNull
    private final ImageView mboundView7;
    /**
     * Pending-change bits, read and written only inside synchronized(this); bits from 64 upward
     * are added only to the local copy in executeBindings.
     */
    private long mDirtyFlags;
    @Nullable
    private DeviceVM mDevice;
    @Nullable
    private OnClickListener mPhoneListener;
    @Nullable
    private OnClickListener mShowStatsListener;
    @NonNull
    public final RelativeLayout title;

    /**
     * Routes a variable id to its setter and returns false for any other id so the caller knows
     * nothing was consumed; an object of the wrong type fails at the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (6 == variableId) {
            setDevice((DeviceVM) variable);
        } else if (32 == variableId) {
            setPhoneListener((OnClickListener) variable);
        } else {
            if (44 != variableId) {
                return false;
            }
            setShowStatsListener((OnClickListener) variable);
        }
        return true;
    }

    /**
     * Registers the view model under local id 0 so its later change notifications arrive through
     * onFieldChange case 0, then marks bit 1 and schedules a rebind rather than updating views
     * here.
     */
    public void setDevice(@Nullable DeviceVM Device) {
        this.updateRegistration(0, Device);
        this.mDevice = Device;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Nullable
    public DeviceVM getDevice() {
        return this.mDevice;
    }

    /**
     * Only bit 8 is set, so the next pass matches just the mask 40 and touches ivPhone alone; the
     * device texts and drawables are not recomputed.
     */
    public void setPhoneListener(@Nullable OnClickListener PhoneListener) {
        this.mPhoneListener = PhoneListener;
        synchronized (this) {
            this.mDirtyFlags |= 8L;
        }

        this.notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Nullable
    public OnClickListener getPhoneListener() {
        return this.mPhoneListener;
    }

    /**
     * Sets bit 16, which the next pass matches with mask 48 to update only ivPetStats's click
     * listener.
     */
    public void setShowStatsListener(@Nullable OnClickListener ShowStatsListener) {
        this.mShowStatsListener = ShowStatsListener;
        synchronized (this) {
            this.mDirtyFlags |= 16L;
        }

        this.notifyPropertyChanged(44);
        super.requestRebind();
    }

    @Nullable
    public OnClickListener getShowStatsListener() {
        return this.mShowStatsListener;
    }

    static {
        // Builds the include table for a 19-slot binding array: index 8 holds the two
        // custom_subscription_info layouts whose bindings are stored at 14 and 15.
        sIncludes = new ViewDataBinding.IncludedLayouts(19);
        sIncludes.setIncludes(8, new String[]{"custom_subscription_info", "custom_subscription_info"}, new int[]{14, 15}, new int[]{R.layout.custom_subscription_info, R.layout.custom_subscription_info});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 16);
        sViewsWithIds.put(R.id.device_details_settings, 17);
        sViewsWithIds.put(R.id.device_details_map, 18);
    }

    public FragmentDeviceDetailsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 reserves local observable slots 0 to 2, matching the cases handled in
        // onFieldChange.
        super(bindingComponent, root, 3);
        // Holds all bits until invalidateAll at the end of the constructor overwrites the value
        // with 32.
        this.mDirtyFlags = -1L;
        // Walks the inflated tree and fills a 19-entry array using the view tags and
        // sViewsWithIds; entries 14 and 15 hold child bindings instead of views.
        Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
        this.deviceAddress = (TextView) bindings[2];
        // Clearing the tag removes the binding marker from each view that receives values; the
        // id-only views at 16 to 18 keep theirs.
        this.deviceAddress.setTag(null);
        this.deviceDetailsAlerts = (VisibleClickableButton) bindings[11];
        this.deviceDetailsAlerts.setTag(null);
        this.deviceDetailsArm = (VisibleClickableButton) bindings[9];
        this.deviceDetailsArm.setTag(null);
        this.deviceDetailsDisarm = (VisibleClickableButton) bindings[10];
        this.deviceDetailsDisarm.setTag(null);
        this.deviceDetailsMap = (VisibleClickableButton) bindings[18];
        this.deviceDetailsSettings = (VisibleClickableButton) bindings[17];
        this.deviceName = (TextView) bindings[1];
        this.deviceName.setTag(null);
        this.flSubscriptionInfo = (FrameLayout) bindings[8];
        this.flSubscriptionInfo.setTag(null);
        this.ivPetStats = (ImageView) bindings[13];
        this.ivPetStats.setTag(null);
        this.ivPhone = (ImageView) bindings[12];
        this.ivPhone.setTag(null);
        this.layoutHistoryLength = (CustomSubscriptionInfoBinding) bindings[15];
        // Links the child binding to this one so it is treated as part of this binding rather than
        // as a standalone one.
        this.setContainedBinding(this.layoutHistoryLength);
        this.layoutLeftSubscription = (CustomSubscriptionInfoBinding) bindings[14];
        this.setContainedBinding(this.layoutLeftSubscription);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (ImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (ImageView) bindings[7];
        this.mboundView7.setTag(null);
        this.title = (RelativeLayout) bindings[16];
        // Tags the root with this binding, then invalidateAll schedules the first full bind.
        this.setRootTag(root);
        this.invalidateAll();
    }

    /**
     * Assigns 32 instead of OR-ing it in, since bit 32 matches every mask tested in
     * executeBindings and makes earlier bits irrelevant; the children are invalidated as well.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 32L;
        }

        this.layoutLeftSubscription.invalidateAll();
        this.layoutHistoryLength.invalidateAll();
        this.requestRebind();
    }

    /**
     * Reports pending work if this binding has any dirty bit, otherwise defers to the two child
     * bindings in turn.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }

        if (this.layoutLeftSubscription.hasPendingBindings()) {
            return true;
        } else {
            return this.layoutHistoryLength.hasPendingBindings();
        }
    }

    /**
     * Passes the same owner down so the included layouts observe under the same lifecycle as this
     * binding.
     */
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.layoutLeftSubscription.setLifecycleOwner(lifecycleOwner);
        this.layoutHistoryLength.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * The local id is the slot used at registration: 0 is the device, 1 the history-length child
     * and 2 the left-subscription child; any other id returns false.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch(localFieldId) {
            case 0:
                return this.onChangeDevice((DeviceVM)object, fieldId);
            case 1:
                return this.onChangeLayoutHistoryLength((CustomSubscriptionInfoBinding)object, fieldId);
            case 2:
                return this.onChangeLayoutLeftSubscription((CustomSubscriptionInfoBinding)object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Only fieldId 0 sets bit 1 and returns true; a notification for any other field id returns
     * false and triggers no rebind.
     */
    private boolean onChangeDevice(DeviceVM Device, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Same rule as onChangeDevice, but records the change as bit 2.
     */
    private boolean onChangeLayoutHistoryLength(CustomSubscriptionInfoBinding LayoutHistoryLength, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Same rule as onChangeDevice, but records the change as bit 4.
     */
    private boolean onChangeLayoutLeftSubscription(CustomSubscriptionInfoBinding LayoutLeftSubscription, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4L;
                return true;
            }
        } else {
            return false;
        }
    }

    protected void executeBindings() {
        long dirtyFlags = 0L;
        // Snapshots and clears the flags under the lock, so a setter called while views are being
        // updated sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        // Fields are read after the lock is released; a value changed after this point is picked
        // up by the rebind its setter requests.
        DeviceVM device = this.mDevice;
        OnClickListener phoneListener = this.mPhoneListener;
        OnClickListener showStatsListener = this.mShowStatsListener;
        Drawable deviceDetailsAlertsBackground = null;
        int isIgnitionEnabledBoolean = 0;
        String deviceGetAddress = null;
        boolean hasAlertsBoolean = false;
        boolean isIgnitionEnabled = false;
        int historyLength = 0;
        String deviceGetLastUpdate = null;
        int isLastUpdateNull = 0;
        int isSpeedNull = 0;
        Double deviceGetSpeed = null;
        Drawable deviceGetBatteryLevelDrawable = null;
        int isBatteryLevelNull = 0;
        Drawable deviceGetArmDrawable = null;
        Drawable deviceGetDisarmDrawable = null;
        String deviceGetName = null;
        int isLastPositionNull = 0;
        int deviceGetLeftSubscriptionDays = 0;
        String deviceGetLastPositionTime = null;
        Drawable ignitionKeyDrawable = null;
        String textView4AndroidStringLblDeviceDetailsSpeedDeviceGetSpeed = null;
        String textView4AndroidStringLblNoSpeedMboundView4AndroidStringLblDeviceDetailsSpeedDeviceGetSpeed = null;
        String mboundView4AndroidStringLblNoSpeedMboundView4AndroidStringLblDeviceDetailsSpeedDeviceGetSpeed = null;
        String textView5AndroidStringLblNoLastUpdateDeviceGetLastUpdate = null;
        String textView3AndroidStringLblNoLastUpdateDeviceGetLastPositionTime = null;
        // Mask 33 is bit 1 or bit 32. With a null device every value keeps its default (null,
        // false or 0), so the screen shows the no-speed and no-last-update labels, the no-info
        // battery image, the plain alerts background and the inactive key.
        if ((dirtyFlags & 33L) != 0L) {
            if (device != null) {
                deviceGetAddress = device.getAddress();
                hasAlertsBoolean = device.getHasAlerts();
                isIgnitionEnabled = device.isIgnitionEnabled();
                historyLength = device.getHistoryLength();
                deviceGetLastUpdate = device.getLastUpdate();
                deviceGetSpeed = device.getSpeed();
                deviceGetBatteryLevelDrawable = device.getBatteryLevelDrawable();
                deviceGetArmDrawable = device.getArmDrawable();
                deviceGetDisarmDrawable = device.getDisarmDrawable();
                deviceGetName = device.getName();
                deviceGetLeftSubscriptionDays = device.getLeftSubscriptionDays();
                deviceGetLastPositionTime = device.getLastPositionTime();
            }

            // These branches add bits 64 to 131072 to the local copy to record which side was
            // chosen; of them only 4096 (speed present) is read again, below.
            if ((dirtyFlags & 33L) != 0L) {
                if (hasAlertsBoolean) {
                    dirtyFlags |= 2048L;
                } else {
                    dirtyFlags |= 1024L;
                }
            }

            isIgnitionEnabledBoolean = isIgnitionEnabled ? 1 : 0;
            isLastUpdateNull = deviceGetLastUpdate == null ? 1 : 0;
            isSpeedNull = deviceGetSpeed == null ? 1 : 0;
            isBatteryLevelNull = deviceGetBatteryLevelDrawable == null ? 1 : 0;
            isLastPositionNull = deviceGetLastPositionTime == null ? 1 : 0;
            if ((dirtyFlags & 33L) != 0L) {
                if (isSpeedNull != 0) {
                    dirtyFlags |= 8192L;
                } else {
                    dirtyFlags |= 4096L;
                }
            }

            if ((dirtyFlags & 33L) != 0L) {
                if (isBatteryLevelNull != 0) {
                    dirtyFlags |= 32768L;
                } else {
                    dirtyFlags |= 16384L;
                }
            }

            if ((dirtyFlags & 33L) != 0L) {
                if (isLastUpdateNull != 0) {
                    dirtyFlags |= 512L;
                } else {
                    dirtyFlags |= 256L;
                }
            }

            if ((dirtyFlags & 33L) != 0L) {
                if (isLastPositionNull != 0) {
                    dirtyFlags |= 131072L;
                } else {
                    dirtyFlags |= 65536L;
                }
            }

            boolean deviceIsIgnitionEnabled;
            if ((dirtyFlags & 33L) != 0L) {
                if (isIgnitionEnabledBoolean != 0) {
                    dirtyFlags |= 128L;
                } else {
                    dirtyFlags |= 64L;
                }
            }

            deviceIsIgnitionEnabled = isIgnitionEnabledBoolean != 0;
            // The no-speed label is loaded only when speed is null; otherwise the formatted text
            // is built later under bit 4096.
            if ((dirtyFlags & 33L) != 0L && isSpeedNull != 0) {
                textView4AndroidStringLblNoSpeedMboundView4AndroidStringLblDeviceDetailsSpeedDeviceGetSpeed = this.mboundView4.getResources().getString(R.string.lbl_no_speed);
            }

            if ((dirtyFlags & 33L) != 0L) {
                // Red background when the device has alerts, the plain one otherwise.
                if ( hasAlertsBoolean)
                    deviceDetailsAlertsBackground = getDrawableFromResource(this.deviceDetailsAlerts, R.drawable.device_panel_left_down_red);
                else
                    deviceDetailsAlertsBackground = getDrawableFromResource(this.deviceDetailsAlerts, R.drawable.device_panel_left_down);
            }

            if ((dirtyFlags & 33L) != 0L) {
                // Missing last-update text falls back to the lbl_no_last_update string; the
                // position time below uses the same fallback string.
                textView5AndroidStringLblNoLastUpdateDeviceGetLastUpdate = isLastUpdateNull != 0 ? this.mboundView5.getResources().getString(R.string.lbl_no_last_update) : deviceGetLastUpdate;
            }

            // A null battery drawable from the device is replaced by a fixed no-info image, so
            // mboundView7 never gets null while the device part runs.
            if ((dirtyFlags & 33L) != 0L && isBatteryLevelNull != 0) {
                deviceGetBatteryLevelDrawable = getDrawableFromResource(this.mboundView7, R.drawable.device_details_battery_no_info1);
            }

            if ((dirtyFlags & 33L) != 0L) {
                textView3AndroidStringLblNoLastUpdateDeviceGetLastPositionTime = isLastPositionNull != 0 ? this.mboundView3.getResources().getString(R.string.lbl_no_last_update) : deviceGetLastPositionTime;
            }

            if ((dirtyFlags & 33L) != 0L) {
                if (deviceIsIgnitionEnabled) {
                    // Ignition on selects the active key image, off selects the inactive one.
                    ignitionKeyDrawable = getDrawableFromResource(this.mboundView6, R.drawable.device_details_key_active);
                } else {
                    ignitionKeyDrawable = getDrawableFromResource(this.mboundView6, R.drawable.device_details_key_inactive);
                }
            }
        }

        // Bit 4096 is set only when the device part ran and speed was non-null. Example: after
        // setDevice the flags are 1, 1 & 33 is nonzero, speed is non-null so 4096 is added, and
        // lbl_device_details_speed is formatted with that Double.
        if ((dirtyFlags & 4096L) != 0L) {
            textView4AndroidStringLblDeviceDetailsSpeedDeviceGetSpeed = this.mboundView4.getResources().getString(R.string.lbl_device_details_speed, deviceGetSpeed);
        }

        // Picks whichever speed text was prepared above: the no-speed label when speed is null,
        // the formatted speed otherwise.
        if ((dirtyFlags & 33L) != 0L) {
            if (isSpeedNull != 0) {
                mboundView4AndroidStringLblNoSpeedMboundView4AndroidStringLblDeviceDetailsSpeedDeviceGetSpeed = textView4AndroidStringLblNoSpeedMboundView4AndroidStringLblDeviceDetailsSpeedDeviceGetSpeed;
            } else {
                mboundView4AndroidStringLblNoSpeedMboundView4AndroidStringLblDeviceDetailsSpeedDeviceGetSpeed = textView4AndroidStringLblDeviceDetailsSpeedDeviceGetSpeed;
            }
        }

        // All device-derived values are pushed to the views in one block, so a device change never
        // leaves some of these views showing the old state.
        if ((dirtyFlags & 33L) != 0L) {
            TextViewBindingAdapter.setText(this.deviceAddress, deviceGetAddress);
            ViewBindingAdapter.setBackground(this.deviceDetailsAlerts, deviceDetailsAlertsBackground);
            ViewBindingAdapter.setBackground(this.deviceDetailsArm, deviceGetArmDrawable);
            ViewBindingAdapter.setBackground(this.deviceDetailsDisarm, deviceGetDisarmDrawable);
            TextViewBindingAdapter.setText(this.deviceName, deviceGetName);
            // Passes raw numbers to the included bindings; how they are shown is decided in those
            // layouts.
            this.layoutHistoryLength.setValue(historyLength);
            this.layoutLeftSubscription.setValue(deviceGetLeftSubscriptionDays);
            TextViewBindingAdapter.setText(this.mboundView3, textView3AndroidStringLblNoLastUpdateDeviceGetLastPositionTime);
            TextViewBindingAdapter.setText(this.mboundView4, mboundView4AndroidStringLblNoSpeedMboundView4AndroidStringLblDeviceDetailsSpeedDeviceGetSpeed);
            TextViewBindingAdapter.setText(this.mboundView5, textView5AndroidStringLblNoLastUpdateDeviceGetLastUpdate);
            ImageViewBindingAdapter.setImageDrawable(this.mboundView6, ignitionKeyDrawable);
            ImageViewBindingAdapter.setImageDrawable(this.mboundView7, deviceGetBatteryLevelDrawable);
        }

        // Mask 48 is bit 16 or bit 32, so a full refresh also reattaches the stats listener, null
        // included.
        if ((dirtyFlags & 48L) != 0L) {
            this.ivPetStats.setOnClickListener(showStatsListener);
        }

        // Mask 40 is bit 8 or bit 32, so the phone listener is likewise reapplied on a full
        // refresh.
        if ((dirtyFlags & 40L) != 0L) {
            this.ivPhone.setOnClickListener(phoneListener);
        }

        // These icons do not depend on any variable, so they are set only on a full refresh (bit
        // 32), through the children's setBackground.
        if ((dirtyFlags & 32L) != 0L) {
            Drawable deviceDetailsHistoryIconDrawableGetRoot = this.getDrawableFromResource(this.getRoot(), R.drawable.device_details_history_icon);
            this.layoutHistoryLength.setBackground(deviceDetailsHistoryIconDrawableGetRoot);
            Drawable deviceDetailsSubscriptionIconDrawableGetRoot = this.getDrawableFromResource(this.getRoot(), R.drawable.device_details_subscription_icon);
            this.layoutLeftSubscription.setBackground(deviceDetailsSubscriptionIconDrawableGetRoot);
        }

        // Runs the children after their values and backgrounds were set above, so they bind the
        // new values in this pass.
        executeBindingsOn(this.layoutLeftSubscription);
        executeBindingsOn(this.layoutHistoryLength);
    }

    /**
     * Inflates through DataBindingUtil with the given parent and attach flag, returning the
     * binding for fragment_device_details.
     */
    @NonNull
    public static FragmentDeviceDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentDeviceDetailsBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_device_details, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentDeviceDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentDeviceDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default component for the version without a parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentDeviceDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and binds directly, so the returned root is not attached
        // anywhere.
        return bind(inflater.inflate(R.layout.fragment_device_details, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentDeviceDetailsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentDeviceDetailsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_device_details_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentDeviceDetailsBinding(bindingComponent, view);
        }
    }
}
