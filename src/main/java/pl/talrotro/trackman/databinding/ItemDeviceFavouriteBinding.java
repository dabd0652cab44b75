/*
 * Shows either a placeholder or the device details for a favourite slot, depending on whether a
 * DeviceVM is set, and reuses ItemDeviceAdvancedBinding for the details through an included
 * layout. The parent keeps the child binding in step: invalidateAll, hasPendingBindings and
 * setLifecycleOwner also reach the child, and executeBindings passes the current device to the
 * child before running the child's pending work. The parent itself reacts only to setDevice,
 * invalidateAll and notifications with field id 0; other device changes are left to the child's
 * own observation of the same device.
 */
package pl.talrotro.trackman.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public class ItemDeviceFavouriteBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    static {
        // Four binding slots; slot 2, the deviceInfo frame, contains the item_device_advanced
        // layout, whose binding object lands in slot 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
                sIncludes.setIncludes(2,
            new String[] {"item_device_advanced"},
            new int[] {3},
            new int[] {R.layout.item_device_advanced});
    }
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    // views
    @NonNull
    private final android.widget.FrameLayout root;
    @NonNull
    private final android.widget.LinearLayout placeholder;
    @NonNull
    private final android.widget.FrameLayout deviceInfo;
    @Nullable
    private final ItemDeviceAdvancedBinding advancedBinding;
    // variables
    @Nullable
    private DeviceVM mDevice;
    // Holder For Variable Invalidations
    private long mDirtyFlags = -1;

    public ItemDeviceFavouriteBinding(
        @NonNull android.databinding.DataBindingComponent bindingComponent,
        @NonNull android.view.View root_
    ) {
        // One observable slot, used for the device registered in setDevice.
        super(bindingComponent, root_, 1);
        final Object[] bindings = mapBindings(bindingComponent, root_, 4, sIncludes, sViewsWithIds);
        this.root = (android.widget.FrameLayout) bindings[0];
        this.root.setTag(null);
        this.placeholder = (android.widget.LinearLayout) bindings[1];
        this.placeholder.setTag(null);
        this.deviceInfo = (android.widget.FrameLayout) bindings[2];
        this.deviceInfo.setTag(null);
        // Slot 3 holds the included layout's binding object rather than a view.
        this.advancedBinding = (ItemDeviceAdvancedBinding) bindings[3];
        setContainedBinding(this.advancedBinding);
        setRootTag(root_);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the full-refresh bit and bit 0x1 means the device changed; the 0x3
                // mask in executeBindings covers both.
                mDirtyFlags = 0x2L;
        }
        // The child is invalidated too, so a full refresh here also rewrites every device view
        // inside deviceInfo.
        advancedBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work pending only in the child also counts, so callers see parent and child as one unit.
        if (advancedBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 6 is the same id the child binding uses for its device; any other id returns
        // false.
        if (6 == variableId) {
            setDevice((DeviceVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setDevice(@Nullable DeviceVM Device) {
        // The device observed in slot 0 here only triggers a rebind for field id 0; the child
        // registers the same device on its own when executeBindings passes it down.
        updateRegistration(0, Device);
        this.mDevice = Device;
        synchronized(this) {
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
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The child gets the same owner, so both bindings follow one lifecycle.
        advancedBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDevice((DeviceVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDevice(DeviceVM Device, int fieldId) {
        // Only field id 0 triggers a rebind here; other ids return false and are left to the
        // child.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot is taken and cleared under the lock, so changes that arrive during the
            // pass mark bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int deviceNotNullViewVISIBLEViewGONE = 0;
        boolean deviceNull = false;
        int deviceNullViewVISIBLEViewGONE = 0;
        pl.talrotro.trackman.viewmodels.DeviceVM device = mDevice;
        boolean deviceNotNull = false;

        // Both visibilities derive from a single null test and always oppose: a null device gives
        // placeholder VISIBLE and deviceInfo GONE, and a non-null device gives the reverse.
        if ((dirtyFlags & 0x3L) != 0) {

                // read device != null
                deviceNotNull = ((device) != (null));
                // read device == null
                deviceNull = ((device) == (null));
            if((dirtyFlags & 0x3L) != 0) {
                if(deviceNotNull) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(deviceNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // read device != null ? View.VISIBLE : View.GONE
                deviceNotNullViewVISIBLEViewGONE = ((deviceNotNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read device == null ? View.VISIBLE : View.GONE
                deviceNullViewVISIBLEViewGONE = ((deviceNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.placeholder.setVisibility(deviceNullViewVISIBLEViewGONE);
            this.deviceInfo.setVisibility(deviceNotNullViewVISIBLEViewGONE);
            // The child receives the device, null included, only when bit 0x1 or 0x2 is set, and
            // then marks its own dirty flags through its setDevice.
            this.advancedBinding.setDevice(device);
        }
        // Runs the child's pending bindings now, outside the mask check, so child work queued by
        // the child's own observation of the device is flushed in this pass even when the parent
        // had nothing to do.
        executeBindingsOn(advancedBinding);
    }

    @NonNull
    public static ItemDeviceFavouriteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemDeviceFavouriteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent, @Nullable DataBindingComponent bindingComponent) {
        return (ItemDeviceFavouriteBinding) DataBindingUtil.inflate(inflater, R.layout.item_device_favourite, parent,
                attachToParent, bindingComponent);
    }

    @NonNull
    public static ItemDeviceFavouriteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemDeviceFavouriteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, so the caller must attach the returned root
        // view.
        return bind(inflater.inflate(R.layout.item_device_favourite, null, false), bindingComponent);
    }

    @NonNull
    public static ItemDeviceFavouriteBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemDeviceFavouriteBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view whose root tag does not name item_device_favourite throws RuntimeException before
        // any mapping is done.
        if (!"layout/item_device_favourite_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemDeviceFavouriteBinding(bindingComponent, view);
    }
}
