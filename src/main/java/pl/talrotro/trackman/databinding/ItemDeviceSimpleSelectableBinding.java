/*
 * Binds a DeviceVM to a row with a check box for its selected flag, an ImageView for its icon and
 * a TextView for its name. setDevice or setVariable stores the device and registers this binding
 * as its observer. Whole-object changes and the icon and selected properties each set their own
 * bit in mDirtyFlags and request a rebind. executeBindings takes and clears the bits and updates
 * only the views whose masks those bits hit, so a change of the selected flag alone touches only
 * the check box. inflate and bind build an instance from the item_device_simple_selectable layout.
 */
package pl.talrotro.trackman.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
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
 * A device row with a check box showing the device's selected flag. The box is one-way: the list
 * toggles the flag on the model, and the observed change checks the box.
 */
public class ItemDeviceSimpleSelectableBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.CheckBox mboundView1;
    @NonNull
    private final android.widget.ImageView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @Nullable
    private DeviceVM mDevice;
    /**
     * Bit set of pending work, read with the flag mapping at the end of the class; -1 marks
     * everything dirty until the constructor's invalidateAll sets the full-rebind bit.
     */
    private long mDirtyFlags = -1;

    public ItemDeviceSimpleSelectableBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One observed local field: the device, as field 0.
        super(bindingComponent, root, 1);
        // Collects the four bound views, indexes 0 to 3, into the array read below.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = ((android.widget.LinearLayout) bindings[0]);
        this.mboundView0.setTag(null);
        this.mboundView1 = ((android.widget.CheckBox) bindings[1]);
        this.mboundView1.setTag(null);
        this.mboundView2 = ((android.widget.ImageView) bindings[2]);
        this.mboundView2.setTag(null);
        this.mboundView3 = ((android.widget.TextView) bindings[3]);
        this.mboundView3.setTag(null);
        setRootTag(root);
        // The first pass runs with a null device, leaving the box unchecked and the image and text
        // cleared.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 alone passes all three masks in executeBindings, so every view is rewritten.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True for any pending bit, including the full-rebind bit from construction.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id other than 6 returns false and leaves the binding unchanged.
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
        // Makes the device observed local field 0, so that its property changes arrive in
        // onFieldChange.
        updateRegistration(0, Device);
        this.mDevice = Device;
        synchronized(this) {
            // Bit 0x1 is in every mask below, so a new device rewrites the box, the icon and the
            // name.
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
     * Property ids other than 0, 17 and 41 return false and set no bit; the name, for one, is
     * reread only after a whole-object change or a new device.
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
                    // Icon only: 0x2 is in 0xb but not in 0xd or 0x9, so only the image is
                    // written.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // selected
        else if (fieldId == 41) {
            // Selected only: 0x4 is in 0xd but in neither 0xb nor 0x9, so the next pass sets the
            // check box and leaves the icon and the name as they are.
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
        synchronized(this) {
            // Takes and clears the bits in one locked step; later changes set fresh bits for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DeviceVM device = mDevice;
        // These defaults are written when the device is null: unchecked, no image, no text.
        boolean deviceSelected = false;
        Drawable deviceIcon = null;
        java.lang.String deviceName = null;

        // 0xf matches any bit. The masks are 0xd for device, selected and full rebind; 0xb for
        // device, icon and full rebind; 0x9 for device and full rebind. Example: flags 0x6, after
        // an icon and a selected change, read selected and icon but not the name.
        if ((dirtyFlags & 0xfL) != 0) {
                if ((dirtyFlags & 0xdL) != 0) {
                        if (device != null) {
                            // read device.selected
                            deviceSelected = device.isSelected();
                        }
                }
                if ((dirtyFlags & 0xbL) != 0) {
                        if (device != null) {
                            // read device.icon
                            deviceIcon = device.getIcon();
                        }
                }
                if ((dirtyFlags & 0x9L) != 0) {
                        if (device != null) {
                            // read device.name
                            deviceName = device.getName();
                        }
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.mboundView1, deviceSelected);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.mboundView2, deviceIcon);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView3, deviceName);
        }
    }
    @NonNull
    public static ItemDeviceSimpleSelectableBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemDeviceSimpleSelectableBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ItemDeviceSimpleSelectableBinding>inflate(inflater, R.layout.item_device_simple_selectable, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemDeviceSimpleSelectableBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemDeviceSimpleSelectableBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attach, then goes through bind and its tag check.
        return bind(inflater.inflate(R.layout.item_device_simple_selectable, null, false), bindingComponent);
    }
    @NonNull
    public static ItemDeviceSimpleSelectableBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemDeviceSimpleSelectableBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged by this layout is accepted; any other throws, naming the tag found.
        if (!"layout/item_device_simple_selectable_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemDeviceSimpleSelectableBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): device
        flag 1 (0x2L): device.icon
        flag 2 (0x4L): device.selected
        flag 3 (0x8L): full rebind
    flag mapping end*/
}
