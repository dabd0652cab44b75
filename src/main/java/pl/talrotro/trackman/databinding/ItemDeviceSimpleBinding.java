/*
 * Binds a DeviceVM to a row whose LinearLayout root holds an ImageView for the icon and a TextView
 * for the name. setDevice or setVariable stores the device and registers this binding as its
 * observer. A new device, or an observed property change, sets a bit in mDirtyFlags and asks for a
 * rebind. executeBindings later takes and clears those bits under the lock and writes only the
 * views those bits reach. The static inflate and bind methods build an instance from the
 * item_device_simple layout, either freshly inflated or already in place.
 */
package pl.talrotro.trackman.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.viewmodels.DeviceVM;

/**
 * A device row with icon and name, used as a spinner and list row by SimpleDeviceListAdapter.
 */
public class ItemDeviceSimpleBinding extends ViewDataBinding {
    /**
     * Null here means the layout includes no other layouts, and mapBindings gets no table of extra
     * views with ids.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    public final android.widget.TextView name;
    @Nullable
    private DeviceVM mDevice;
    /**
     * Bit set of pending work, read with the flag mapping at the end of the class; -1 marks
     * everything dirty until the constructor's invalidateAll replaces it with the full-rebind bit.
     */
    private long mDirtyFlags = -1;

    public ItemDeviceSimpleBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the count of observed local fields; the device is field 0, the index used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 1);
        // Collects the three bound views, indexes 0 to 2, into the array read below.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = ((android.widget.LinearLayout) bindings[0]);
        this.mboundView0.setTag(null);
        this.mboundView1 = ((android.widget.ImageView) bindings[1]);
        this.mboundView1.setTag(null);
        this.name = ((android.widget.TextView) bindings[2]);
        this.name.setTag(null);
        // Stores this binding on the root view.
        setRootTag(root);
        // Schedules the first executeBindings, so the views are written even before a device is
        // set; with a null device both the image and the text are set to null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR: the full-rebind bit alone passes both masks in
                // executeBindings, so any older bits add nothing.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True for any bit, including the full-rebind bit set at construction, until
            // executeBindings clears the field.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id other than 6 returns false and changes nothing, so the caller can tell the
        // variable does not belong to this layout.
        boolean variableSet = true;
        // 6: device
        if (6 == variableId) {
            setDevice((DeviceVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setDevice(@Nullable DeviceVM Device) {
        // Registers the device as observed local field 0, so that its property changes reach
        // onFieldChange.
        updateRegistration(0, Device);
        this.mDevice = Device;
        synchronized(this) {
            // The device bit alone makes executeBindings rewrite both the icon and the name.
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
        // Local field 0 is the device registered in setDevice, the only observed field.
        switch (localFieldId) {
            case 0 :
                return onChangeDevice((DeviceVM) object, fieldId);
        }
        return false;
    }
    /**
     * A true result requests a rebind. Any property id other than 0 and 17 returns false and sets
     * no bit, so a change announced only for the name shows after a whole-object change or a new
     * device.
     */
    private boolean onChangeDevice(DeviceVM Device, int fieldId) {
        // 0: all properties changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // icon
        else if (fieldId == 17) {
            synchronized(this) {
                    // Icon only: bit 0x2 passes the 0x7 mask but not 0x5, so the next pass sets
                    // the image and leaves the text as it is.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the bits in one locked step; a change that arrives while the views
            // are being written sets fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DeviceVM device = mDevice;
        Drawable deviceIcon = null;
        java.lang.String deviceName = null;

        // 0x7 matches any bit; 0x5 matches the device bit or a full rebind. Example: a new device
        // gives 0x1, which passes both masks, so the icon and the name are read and written.
        if ((dirtyFlags & 0x7L) != 0) {
                if (device != null) {
                    // read device.icon
                    deviceIcon = device.getIcon();
                }
                if ((dirtyFlags & 0x5L) != 0) {
                        if (device != null) {
                            // read device.name
                            deviceName = device.getName();
                        }
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.mboundView1, deviceIcon);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.name, deviceName);
        }
    }
    @NonNull
    public static ItemDeviceSimpleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemDeviceSimpleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ItemDeviceSimpleBinding>inflate(inflater, R.layout.item_device_simple, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemDeviceSimpleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemDeviceSimpleBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attach, then goes through bind, which checks the root's
        // tag.
        return bind(inflater.inflate(R.layout.item_device_simple, null, false), bindingComponent);
    }
    @NonNull
    public static ItemDeviceSimpleBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemDeviceSimpleBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only a root tagged by this layout; any other view fails here, with its tag in
        // the message.
        if (!"layout/item_device_simple_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemDeviceSimpleBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): device
        flag 1 (0x2L): device.icon
        flag 2 (0x4L): full rebind
    flag mapping end*/
}
