/*
 * Binds the pet details screen to a PetDeviceVM and to two click listeners, the phone listener and
 * the show-stats listener. The constructor finds every view and the two included subscription-info
 * bindings through mapBindings. Each setter stores its value, sets one bit in mDirtyFlags under
 * the lock and asks for a rebind. Changes on the observable device arrive through onFieldChange
 * and set bits the same way. executeBindings then takes the bits, reads from the device only what
 * those bits need, writes texts and drawables with placeholders for missing values, and finally
 * runs the included bindings.
 */
package pl.talrotro.petio.databinding;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.talrotro.petio.R;
import pl.talrotro.petio.viewmodels.PetDeviceVM;
import pl.talrotro.trackman.databinding.CustomSubscriptionInfoBinding;

public class FragmentPetDetailsBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The table has 18 slots, one per bound view or include. Slot 7, the subscription
        // FrameLayout, holds two custom_subscription_info includes whose bindings go into slots 13
        // and 14.
        sIncludes = new ViewDataBinding.IncludedLayouts(18);
        sIncludes.setIncludes(7,
            new String[] {"custom_subscription_info", "custom_subscription_info"},
            new int[] {13, 14},
            new int[] {R.layout.custom_subscription_info, R.layout.custom_subscription_info});
        // These views carry only an id and no binding expression, so mapBindings finds them by id
        // and stores them in slots 15 to 17.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title, 15);
        sViewsWithIds.put(R.id.pet_details_settings, 16);
        sViewsWithIds.put(R.id.device_details_map, 17);
    }
    // views
    @NonNull
    public final pl.talrotro.trackman.views.VisibleClickableButton deviceDetailsAlerts;
    @NonNull
    public final pl.talrotro.trackman.views.VisibleClickableButton deviceDetailsMap;
    @NonNull
    public final android.widget.TextView deviceName;
    @NonNull
    public final FrameLayout flSubscriptionInfo;
    @NonNull
    public final ImageView ivPetStats;
    @NonNull
    public final ImageView ivPhone;
    /**
     * Nullable here, yet invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings
     * all dereference both includes without a check, so the layout must always contain them.
     */
    @Nullable
    public final CustomSubscriptionInfoBinding layoutHistoryLength;
    @Nullable
    public final CustomSubscriptionInfoBinding layoutLeftSubscription;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final TextView addressView;
    @NonNull
    private final TextView lastPositionTimeView;
    @NonNull
    private final TextView speedView;
    @NonNull
    private final TextView lastUpdateView;
    @NonNull
    private final ImageView batteryIcon;
    @NonNull
    public final pl.talrotro.trackman.views.VisibleClickableButton petDetailsFrequentPositions;
    @NonNull
    public final pl.talrotro.trackman.views.VisibleClickableButton petDetailsInfrequentPositions;
    @NonNull
    public final pl.talrotro.trackman.views.VisibleClickableButton petDetailsSettings;
    @NonNull
    public final android.widget.RelativeLayout title;
    // variables
    @Nullable
    private View.OnClickListener mShowStatsListener;
    @Nullable
    private View.OnClickListener mPhoneListener;
    /**
     * This is the only observable variable. The two listeners are plain fields with no change
     * tracking.
     */
    @Nullable
    private PetDeviceVM mDevice;

    public FragmentPetDetailsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 is the number of local field ids. It matches the cases 0 to 2 that onFieldChange
        // handles.
        super(bindingComponent, root, 3);
        // The slot indices used below follow the numbering set up in the static block. For
        // example, slot 0 is the root RelativeLayout and slot 7 is the FrameLayout that holds the
        // includes.
        final Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.deviceDetailsAlerts = (pl.talrotro.trackman.views.VisibleClickableButton) bindings[10];
        // Clearing the tag removes the binding marker that mapBindings relied on, which leaves the
        // view's tag free for other code.
        this.deviceDetailsAlerts.setTag(null);
        // The map button, settings button and title are looked up only by id. Their tags are left
        // unchanged.
        this.deviceDetailsMap = (pl.talrotro.trackman.views.VisibleClickableButton) bindings[17];
        this.deviceName = (android.widget.TextView) bindings[1];
        this.deviceName.setTag(null);
        this.flSubscriptionInfo = (android.widget.FrameLayout) bindings[7];
        this.flSubscriptionInfo.setTag(null);
        this.ivPetStats = (android.widget.ImageView) bindings[12];
        this.ivPetStats.setTag(null);
        this.ivPhone = (android.widget.ImageView) bindings[11];
        this.ivPhone.setTag(null);
        this.layoutHistoryLength = (CustomSubscriptionInfoBinding) bindings[14];
        // Registering the include as contained links the child binding to this binding.
        setContainedBinding(this.layoutHistoryLength);
        this.layoutLeftSubscription = (CustomSubscriptionInfoBinding) bindings[13];
        setContainedBinding(this.layoutLeftSubscription);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.addressView = (android.widget.TextView) bindings[2];
        this.addressView.setTag(null);
        this.lastPositionTimeView = (android.widget.TextView) bindings[3];
        this.lastPositionTimeView.setTag(null);
        this.speedView = (android.widget.TextView) bindings[4];
        this.speedView.setTag(null);
        this.lastUpdateView = (android.widget.TextView) bindings[5];
        this.lastUpdateView.setTag(null);
        this.batteryIcon = (android.widget.ImageView) bindings[6];
        this.batteryIcon.setTag(null);
        this.petDetailsFrequentPositions = (pl.talrotro.trackman.views.VisibleClickableButton) bindings[8];
        this.petDetailsFrequentPositions.setTag(null);
        this.petDetailsInfrequentPositions = (pl.talrotro.trackman.views.VisibleClickableButton) bindings[9];
        this.petDetailsInfrequentPositions.setTag(null);
        this.petDetailsSettings = (pl.talrotro.trackman.views.VisibleClickableButton) bindings[16];
        this.title = (android.widget.RelativeLayout) bindings[15];
        setRootTag(root);
        // This must run last. It replaces the -1 set by the field initializer with the full-rebind
        // bit, 0x80, and schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Any pending bits are overwritten rather than OR-ed, because 0x80 alone makes every block
        // in executeBindings run.
        synchronized(this) {
                mDirtyFlags = 0x80L;
        }
        // The includes are invalidated as well, so that their own views are fully refreshed when
        // executeBindingsOn runs them.
        layoutLeftSubscription.invalidateAll();
        layoutHistoryLength.invalidateAll();
        requestRebind();
    }

    /**
     * Returns true when this binding or either include still has pending work. The own flags are
     * checked first, under the lock.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (layoutLeftSubscription.hasPendingBindings()) {
            return true;
        }
        if (layoutHistoryLength.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variable ids: 6 = device, 32 = phoneListener, 44 = showStatsListener
        if (6 == variableId) {
            setDevice((PetDeviceVM) variable);
        }
        else if (32 == variableId) {
            setPhoneListener((View.OnClickListener) variable);
        }
        else if (44 == variableId) {
            setShowStatsListener((View.OnClickListener) variable);
        }
        else {
            // Returning false tells the caller that this layout has no variable with that id.
            variableSet = false;
        }
            return variableSet;
    }

    public void setDevice(@Nullable PetDeviceVM Device) {
        // Registers the device under local field id 0, so its property changes reach onFieldChange
        // case 0. Passing a different device moves the listener to the new one, and passing null
        // leaves no device observed.
        updateRegistration(0, Device);
        this.mDevice = Device;
        synchronized(this) {
            // Bit 0x1 makes executeBindings reread every device value, even when the same device
            // object is set again.
            mDirtyFlags |= 0x1L;
        }
        // This notifies observers of this binding, not of the device. The views are refreshed only
        // later, through requestRebind.
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Nullable
    public PetDeviceVM getDevice() {
        return mDevice;
    }

    /**
     * Only bit 0x8 is set here. As a result, the next executeBindings touches only ivPhone's
     * listener, unless other bits are also pending.
     */
    public void setPhoneListener(@Nullable View.OnClickListener phoneListener) {
        this.mPhoneListener = phoneListener;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }
    @Nullable
    public View.OnClickListener getPhoneListener() {
        return mPhoneListener;
    }

    public void setShowStatsListener(@Nullable View.OnClickListener showStatsListener) {
        this.mShowStatsListener = showStatsListener;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }
    @Nullable
    public View.OnClickListener getShowStatsListener() {
        return mShowStatsListener;
    }

    /**
     * The owner is passed on to both includes, so that their own observations follow the same
     * lifecycle.
     */
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        layoutLeftSubscription.setLifecycleOwner(lifecycleOwner);
        layoutHistoryLength.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Dispatches on the local field id given at registration. A true result means a dirty bit was
     * set for the change. An unknown id gives false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDevice((PetDeviceVM) object, fieldId);
            case 1 :
                return onChangeLayoutHistoryLength((CustomSubscriptionInfoBinding) object, fieldId);
            case 2 :
                return onChangeLayoutLeftSubscription((CustomSubscriptionInfoBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-object notification (field 0) refreshes name, address, speed, battery, alerts
     * and the day counts. A change to one of those properties on its own returns false and leaves
     * the views unchanged.
     */
    private boolean onChangeDevice(PetDeviceVM Device, int fieldId) {
        // 0 = whole object
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // high frequency button drawable
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // low frequency button drawable
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // Any other field id is ignored and does not cause a rebind.
        return false;
    }
    /**
     * Field 0 sets bit 0x2, but executeBindings tests no mask that includes 0x2. The include is
     * refreshed by the executeBindingsOn call at the end instead.
     */
    private boolean onChangeLayoutHistoryLength(CustomSubscriptionInfoBinding LayoutHistoryLength, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLayoutLeftSubscription(CustomSubscriptionInfoBinding LayoutLeftSubscription, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits in one locked step means that a setter called during
        // binding sets fresh bits for the next pass, instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The fields are copied to locals, so that a concurrent setter cannot change them while
        // this pass is running.
        PetDeviceVM device = mDevice;
        View.OnClickListener phoneListener = mPhoneListener;
        View.OnClickListener showStatsListener = mShowStatsListener;
        Drawable alertsBackground = null;
        Drawable batteryLevelDrawable = null;
        String address = null;
        String lastUpdate = null;
        String lastPositionTime = null;
        Double speed = null;
        String name = null;
        Drawable highFrequencyDrawable = null;
        Drawable lowFrequencyDrawable = null;
        boolean batteryLevelMissing = false;
        boolean lastUpdateMissing = false;
        int historyLength = 0;
        boolean lastPositionTimeMissing = false;
        boolean speedMissing = false;
        int leftSubscriptionDays = 0;

        // 0xe1 combines full rebind, device, and the two frequency-drawable bits. For example,
        // after only setPhoneListener the bits are 0x8, this test fails, and no device getter is
        // called.
        if ((dirtyFlags & 0xe1L) != 0) {
            // 0x81 is true when the device itself changed or a full rebind is pending. Only then
            // are the text, battery and alerts values read.
            if ((dirtyFlags & 0x81L) != 0) {
                boolean hasAlerts = false;
                // With a null device, every value keeps its default. hasAlerts is false, the
                // missing flags all become true, and both day counts are 0, so the screen shows
                // placeholders and the plain alerts background.
                if (device != null) {
                    batteryLevelDrawable = device.getBatteryLevelDrawable();
                    lastUpdate = device.getLastUpdate();
                    address = device.getAddress();
                    historyLength = device.getHistoryLength();
                    lastPositionTime = device.getLastPositionTime();
                    name = device.getName();
                    hasAlerts = device.getHasAlerts();
                    speed = device.getSpeed();
                    leftSubscriptionDays = device.getLeftSubscriptionDays();
                }
                if ((dirtyFlags & 0x81L) != 0) {
                    if (hasAlerts) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                // These flags choose between the device's value and a resource placeholder. The
                // higher bits set just below record the same choices in dirtyFlags.
                batteryLevelMissing = batteryLevelDrawable == null;
                lastUpdateMissing = lastUpdate == null;
                lastPositionTimeMissing = lastPositionTime == null;
                // The red variant of the lower-left panel is used only when the device reports
                // alerts.
                if (hasAlerts) {
                    alertsBackground = getDrawableFromResource(deviceDetailsAlerts, R.drawable.device_panel_left_down_red);
                }
                else {
                    alertsBackground = getDrawableFromResource(deviceDetailsAlerts, R.drawable.device_panel_left_down);
                }
                // A null speed sets 0x2000 and leaves 0x1000 clear. Bit 0x1000 is the one that
                // later decides whether the speed is formatted at all.
                speedMissing = speed == null;
                if ((dirtyFlags & 0x81L) != 0) {
                    if (batteryLevelMissing) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }
                if ((dirtyFlags & 0x81L) != 0) {
                    if (lastUpdateMissing) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                if ((dirtyFlags & 0x81L) != 0) {
                    if (lastPositionTimeMissing) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
                if ((dirtyFlags & 0x81L) != 0) {
                    if (speedMissing) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
            }
            // The frequency drawables are read on their own masks. For example, a change on field
            // 19 gives bits 0x40 and rereads only the low-frequency drawable, without calling the
            // other getters.
            if ((dirtyFlags & 0xc1L) != 0 && device != null) {
                lowFrequencyDrawable = device.getLowFrequencyButtonDrawable();
            }
            if ((dirtyFlags & 0xa1L) != 0 && device != null) {
                highFrequencyDrawable = device.getHighFrequencyButtonDrawable();
            }
        }

        String lastPositionTimeText = null;
        String lastUpdateText = null;
        Drawable batteryDrawable = null;
        // A missing value falls back to a string or drawable resource. For example, a null
        // lastUpdate shows lbl_no_last_update, and a null battery drawable shows
        // device_details_battery_no_info1.
        if ((dirtyFlags & 0x81L) != 0) {
            lastUpdateText = lastUpdateMissing ? lastUpdateView.getResources().getString(R.string.lbl_no_last_update) : lastUpdate;
            batteryDrawable = batteryLevelMissing ? getDrawableFromResource(batteryIcon, R.drawable.device_details_battery_no_info1) : batteryLevelDrawable;
            lastPositionTimeText = lastPositionTimeMissing ? lastPositionTimeView.getResources().getString(R.string.lbl_no_last_update) : lastPositionTime;
        }
        // formatted speed, only needed when the speed is known
        String formattedSpeed = (dirtyFlags & 0x1000L) != 0
                ? speedView.getResources().getString(R.string.lbl_device_details_speed, speed) : null;
        // For a speed of 3.5, bit 0x1000 is set and the text is lbl_device_details_speed formatted
        // with 3.5. For a null speed, the text is lbl_no_speed and formattedSpeed stays null.
        String speedText = null;
        if ((dirtyFlags & 0x81L) != 0) {
            speedText = speedMissing ? speedView.getResources().getString(R.string.lbl_no_speed) : formattedSpeed;
        }

        // All device-derived values are written together, using the values computed above for this
        // same mask.
        if ((dirtyFlags & 0x81L) != 0) {
                ViewBindingAdapter.setBackground(this.deviceDetailsAlerts, alertsBackground);
                TextViewBindingAdapter.setText(this.deviceName, name);
                this.layoutHistoryLength.setValue(historyLength);
                this.layoutLeftSubscription.setValue(leftSubscriptionDays);
                TextViewBindingAdapter.setText(this.addressView, address);
                TextViewBindingAdapter.setText(this.lastPositionTimeView, lastPositionTimeText);
                TextViewBindingAdapter.setText(this.speedView, speedText);
                TextViewBindingAdapter.setText(this.lastUpdateView, lastUpdateText);
                ImageViewBindingAdapter.setImageDrawable(this.batteryIcon, batteryDrawable);
        }
        // 0x90 is the show-stats bit or full rebind. 0x88 below is the phone bit or full rebind. A
        // null listener is set as it is.
        if ((dirtyFlags & 0x90L) != 0) {
                this.ivPetStats.setOnClickListener(showStatsListener);
        }
        if ((dirtyFlags & 0x88L) != 0) {
                this.ivPhone.setOnClickListener(phoneListener);
        }
        // The two include icons are fixed resources, so they are applied only on a full rebind and
        // never when the device changes.
        if ((dirtyFlags & 0x80L) != 0) {
                this.layoutHistoryLength.setBackground(getDrawableFromResource(getRoot(), R.drawable.device_details_history_icon));
                this.layoutLeftSubscription.setBackground(getDrawableFromResource(getRoot(), R.drawable.device_details_subscription_icon));
        }
        // A null device or drawable clears the background of the button.
        if ((dirtyFlags & 0xa1L) != 0) {
                ViewBindingAdapter.setBackground(this.petDetailsFrequentPositions, highFrequencyDrawable);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
                ViewBindingAdapter.setBackground(this.petDetailsInfrequentPositions, lowFrequencyDrawable);
        }
        // Runs after setValue, so that each include binds the day count just written.
        executeBindingsOn(layoutLeftSubscription);
        executeBindingsOn(layoutHistoryLength);
    }
    // dirty flag
    private long mDirtyFlags = -1L;

    /**
     * These overloads use the default binding component.
     */
    public static FragmentPetDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentPetDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentPetDetailsBinding)DataBindingUtil.<FragmentPetDetailsBinding>inflate(inflater, pl.talrotro.petio.R.layout.fragment_pet_details, root, attachToRoot, bindingComponent);
    }
    public static FragmentPetDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates without a parent and then checks and binds the new root through bind.
     */
    public static FragmentPetDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(pl.talrotro.petio.R.layout.fragment_pet_details, null, false), bindingComponent);
    }
    public static FragmentPetDetailsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Accepts only a view whose tag marks it as the root of fragment_pet_details. Any other view,
     * or one with no tag, throws a RuntimeException.
     */
    public static FragmentPetDetailsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_pet_details_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentPetDetailsBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): device
        flag 1 (0x2L): layoutHistoryLength
        flag 2 (0x4L): layoutLeftSubscription
        flag 3 (0x8L): phoneListener
        flag 4 (0x10L): showStatsListener
        flag 5 (0x20L): device.highFrequencyButtonDrawable
        flag 6 (0x40L): device.lowFrequencyButtonDrawable
        flag 7 (0x80L): full rebind
        flag 8 (0x100L): device.lastUpdate != null
        flag 9 (0x200L): device.lastUpdate == null
        flag 10 (0x400L): !device.hasAlerts
        flag 11 (0x800L): device.hasAlerts
        flag 12 (0x1000L): device.speed != null
        flag 13 (0x2000L): device.speed == null
        flag 14 (0x4000L): device.batteryLevelDrawable != null
        flag 15 (0x8000L): device.batteryLevelDrawable == null
        flag 16 (0x10000L): device.lastPositionTime != null
        flag 17 (0x20000L): device.lastPositionTime == null
    */
}
