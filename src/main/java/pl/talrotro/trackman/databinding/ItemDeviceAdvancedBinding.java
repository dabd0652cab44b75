/*
 * Holds the views of the item_device_advanced layout and copies a DeviceVM's address, name, last
 * position time, blocked and alert state and icon into them. The constructor maps the inflated
 * tree into a 12-slot array, keeps the views and then marks everything stale. setDevice,
 * invalidateAll and change notifications from the observed device each set bits in mDirtyFlags and
 * ask for a rebind. executeBindings later reads and clears those bits and updates only the views
 * that the set bits cover. The static inflate and bind methods are the entry points, and bind
 * rejects any view whose tag does not match this layout.
 */
package pl.talrotro.trackman.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public class ItemDeviceAdvancedBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views found by id rather than by binding tag, each mapped to its slot in the bindings
        // array; slots 7 to 11 follow the seven tagged views that the constructor reads from slots
        // 0 to 6.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fl_device_icon, 7);
        sViewsWithIds.put(pl.talrotro.petio.R.id.progress_bar, 8);
        sViewsWithIds.put(R.id.show, 9);
        sViewsWithIds.put(pl.talrotro.petio.R.id.content, 10);
        sViewsWithIds.put(R.id.divider, 11);
    }
    // views
    @NonNull
    public final pl.talrotro.androidcommons.views.ScrollingTextView address;
    @NonNull
    public final android.widget.ImageView alerts;
    @NonNull
    public final android.widget.LinearLayout content;
    @NonNull
    public final android.widget.ImageButton deviceIcon;
    @NonNull
    public final android.view.View divider;
    @NonNull
    public final android.widget.FrameLayout flDeviceIcon;
    @NonNull
    private final android.widget.FrameLayout root;
    @NonNull
    private final android.widget.TextView lastPosition;
    @NonNull
    private final android.widget.FrameLayout mboundView6;
    @NonNull
    public final pl.talrotro.androidcommons.views.ScrollingTextView name;
    @NonNull
    public final android.widget.ProgressBar progressBar;
    @NonNull
    public final android.widget.ImageView show;
    // variables
    @Nullable
    private DeviceVM mDevice;
    // Holder For Variable Invalidations
    private long mDirtyFlags = -1;

    public ItemDeviceAdvancedBinding(
        @NonNull android.databinding.DataBindingComponent bindingComponent,
        @NonNull android.view.View root_
    ) {
        // The 1 is the number of observable slots; slot 0 holds the device registered in
        // setDevice, and its notifications come back through onFieldChange.
        super(bindingComponent, root_, 1);
        // 12 is the slot count: indexes 0 to 6 come from tagged views and 7 to 11 from
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root_, 12, sIncludes, sViewsWithIds);
        this.address = (pl.talrotro.androidcommons.views.ScrollingTextView) bindings[4];
        // The tag is cleared once the view is mapped; views reached only by id, such as content
        // and divider, are left untouched.
        this.address.setTag(null);
        this.alerts = (android.widget.ImageView) bindings[2];
        this.alerts.setTag(null);
        this.content = (android.widget.LinearLayout) bindings[10];
        this.deviceIcon = (android.widget.ImageButton) bindings[1];
        this.deviceIcon.setTag(null);
        this.divider = (android.view.View) bindings[11];
        this.flDeviceIcon = (android.widget.FrameLayout) bindings[7];
        this.root = (android.widget.FrameLayout) bindings[0];
        this.root.setTag(null);
        this.lastPosition = (android.widget.TextView) bindings[5];
        this.lastPosition.setTag(null);
        this.mboundView6 = (android.widget.FrameLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.name = (pl.talrotro.androidcommons.views.ScrollingTextView) bindings[3];
        this.name.setTag(null);
        this.progressBar = (android.widget.ProgressBar) bindings[8];
        this.show = (android.widget.ImageView) bindings[9];
        setRootTag(root_);
        // Forces a first full bind; invalidateAll overwrites the initial -1 in mDirtyFlags with
        // 0x4.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is the full-refresh bit; it falls inside both the 0x5 and 0x7 masks, so
                // every view is rewritten on the next executeBindings.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the -1 start value, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 6, the same id setDevice announces, is accepted; any other id returns
        // false and changes nothing, and a value that is not a DeviceVM throws ClassCastException
        // at the cast.
        if (6 == variableId) {
            setDevice((DeviceVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setDevice(@Nullable DeviceVM Device) {
        // Registering the device in slot 0 is what lets its own change notifications reach
        // onFieldChange below.
        updateRegistration(0, Device);
        this.mDevice = Device;
        synchronized(this) {
            // Bit 0x1 means the device reference changed; it lies inside the 0x5 mask, so texts,
            // visibilities and the icon are all refreshed.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Nullable
    public DeviceVM getDevice() {
        return mDevice;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only observable slot, so notifications for any other slot are
                // ignored.
                return onChangeDevice((DeviceVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDevice(DeviceVM Device, int fieldId) {
        // Field id 0 marks bit 0x1, the same full refresh of device-driven views that setDevice
        // causes.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // Other field ids return false, so no rebind is requested.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing under the lock means a change that arrives while views are being
        // updated sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int deviceHasAlertsViewVISIBLEViewGONE = 0;
        boolean deviceHasAlerts = false;
        java.lang.String deviceLastPositionTime = null;
        boolean deviceAddressNull = false;
        java.lang.String deviceAddress = null;
        boolean deviceBlocked = false;
        int deviceBlockedViewVISIBLEViewGONE = 0;
        java.lang.String deviceAddressText = null;
        java.lang.String deviceName = null;
        boolean deviceNameNull = false;
        java.lang.String deviceNameText = null;
        android.graphics.drawable.Drawable deviceIcon = null;
        // The field is read once, so every step below sees the same device even if setDevice runs
        // meanwhile.
        pl.talrotro.trackman.viewmodels.DeviceVM device = mDevice;

        if ((dirtyFlags & 0x7L) != 0) {

            if ((dirtyFlags & 0x5L) != 0) {

                // With a null device every local keeps its default: the strings stay null and both
                // booleans stay false.
                if (device != null) {
                    // read device.address
                    deviceAddress = device.getAddress();
                    // read device.blocked
                    deviceBlocked = device.getBlocked();
                    // read device.lastPositionTime
                    deviceLastPositionTime = device.getLastPositionTime();
                    // read device.name
                    deviceName = device.getName();
                    // read device.hasAlerts
                    deviceHasAlerts = device.getHasAlerts();
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(deviceBlocked) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(deviceHasAlerts) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }

                // read device.address == null
                deviceAddressNull = ((deviceAddress) == (null));
                // read device.blocked ? View.VISIBLE : View.GONE
                deviceBlockedViewVISIBLEViewGONE = ((deviceBlocked) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read device.name == null
                deviceNameNull = ((deviceName) == (null));
                // read device.hasAlerts ? View.VISIBLE : View.GONE
                deviceHasAlertsViewVISIBLEViewGONE = ((deviceHasAlerts) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                if((dirtyFlags & 0x5L) != 0) {
                    if(deviceAddressNull) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(deviceNameNull) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
            }

                // The icon is read under the wider 0x7 mask, so it is the only value refreshed
                // when just bit 0x2 is set.
                if (device != null) {
                    // read device.icon
                    deviceIcon = device.getIcon();
                }
        }

        // A null address or name falls back to a string resource; for example, a null device gives
        // both fallback labels, an empty last position text, hidden alerts and blocked views and a
        // null icon.
        if ((dirtyFlags & 0x5L) != 0) {

                // read device.address == null ? @string/lbl_no_address : device.address
                deviceAddressText = ((deviceAddressNull) ? (this.address.getResources().getString(pl.talrotro.petio.R.string.lbl_no_address)) : (deviceAddress));
                // read device.name == null ? @string/lbl_no_name : device.name
                deviceNameText = ((deviceNameNull) ? (this.name.getResources().getString(pl.talrotro.petio.R.string.lbl_no_name)) : (deviceName));
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.address, deviceAddressText);
            this.alerts.setVisibility(deviceHasAlertsViewVISIBLEViewGONE);
            TextViewBindingAdapter.setText(this.lastPosition, deviceLastPositionTime);
            // mboundView6 is VISIBLE only when getBlocked() is true; otherwise it is GONE and
            // takes no space.
            this.mboundView6.setVisibility(deviceBlockedViewVISIBLEViewGONE);
            TextViewBindingAdapter.setText(this.name, deviceNameText);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.deviceIcon, deviceIcon);
        }
    }

    @NonNull
    public static ItemDeviceAdvancedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Uses DataBindingUtil's default binding component.
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemDeviceAdvancedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent, @Nullable DataBindingComponent bindingComponent) {
        // Hands inflation and creation of the binding to DataBindingUtil, passing the given parent
        // and attach flag through.
        return (ItemDeviceAdvancedBinding) DataBindingUtil.inflate(inflater, R.layout.item_device_advanced, parent,
                attachToParent, bindingComponent);
    }

    @NonNull
    public static ItemDeviceAdvancedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemDeviceAdvancedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, so the caller must add the returned root view
        // itself.
        return bind(inflater.inflate(R.layout.item_device_advanced, null, false), bindingComponent);
    }

    @NonNull
    public static ItemDeviceAdvancedBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemDeviceAdvancedBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root tag names the layout; a view from any other layout, or one with no tag, throws
        // RuntimeException before any mapping is done.
        if (!"layout/item_device_advanced_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemDeviceAdvancedBinding(bindingComponent, view);
    }
}
