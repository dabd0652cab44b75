/*
 * Shows a device in one direction only, from the view model to two image views and two text views,
 * with no path back. setDevice and change notices from the device set dirty flags and request a
 * rebind. executeBindings takes and clears those flags, calls only the getters whose flags are set
 * and writes the results into the views. The icon, model icon and model name each have their own
 * flag. The device name is read only when the whole device is set or reported changed.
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
 * Shows a device's icon and name beside its model's icon and name; included at the top of the
 * command dialogs.
 */
public class CustomDeviceAndModelBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.ImageView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @Nullable
    private DeviceVM mDevice;
    /**
     * Every bit stays set until the constructor's invalidateAll leaves only the full-rebind bit,
     * so the binding counts as pending from the start.
     */
    private long mDirtyFlags = -1;

    public CustomDeviceAndModelBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // There is one observed object, the device, under local index 0.
        super(bindingComponent, root, 1);
        // Collects the five bound views by layout index: root 0, device icon 1, device name 2,
        // model icon 3, model name 4.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = ((android.widget.LinearLayout) bindings[0]);
        this.mboundView0.setTag(null);
        this.mboundView1 = ((android.widget.ImageView) bindings[1]);
        this.mboundView1.setTag(null);
        this.mboundView2 = ((android.widget.TextView) bindings[2]);
        this.mboundView2.setTag(null);
        this.mboundView3 = ((android.widget.ImageView) bindings[3]);
        this.mboundView3.setTag(null);
        this.mboundView4 = ((android.widget.TextView) bindings[4]);
        this.mboundView4.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than OR-ed, because the full-rebind bit covers every value.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only id 6, the device, is accepted. Any other id returns false, and a value of another
        // type throws ClassCastException.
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
        // Moves the change listener from the previous device to this one under index 0, the index
        // onFieldChange receives. A null device only removes the old listener.
        updateRegistration(0, Device);
        this.mDevice = Device;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding's device property; this is separate from the view
        // rebind requested next.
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
                return onChangeDevice((DeviceVM) object, fieldId);
        }
        return false;
    }
    /**
     * Maps property ids 17, 25 and 26 to flag bits 0x2, 0x4 and 0x8 and returns true so a rebind
     * follows. Any other id except 0 returns false and changes nothing.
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
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // modelIcon
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // modelName
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and cleared under one lock, so a notice that arrives during this pass
        // sets new bits for another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DeviceVM device = mDevice;
        Drawable deviceIcon = null;
        java.lang.String deviceName = null;
        Drawable deviceModelIcon = null;
        java.lang.String deviceModelName = null;

        // Each mask joins one property's bit with the device bit (0x1) and the full-rebind bit
        // (0x10); the name uses 0x11 alone. Example: a model icon notice sets 0x4; 0x4 & 0x15 is
        // nonzero, so only the model icon view is updated, while 0x4 & 0x11, 0x13 and 0x19 each
        // give zero.
        if ((dirtyFlags & 0x1fL) != 0) {
                if ((dirtyFlags & 0x13L) != 0) {
                        // With a null device every local stays null, so both images and both texts
                        // are cleared below.
                        if (device != null) {
                            // read device.icon
                            deviceIcon = device.getIcon();
                        }
                }
                if ((dirtyFlags & 0x11L) != 0) {
                        if (device != null) {
                            // read device.name
                            deviceName = device.getName();
                        }
                }
                if ((dirtyFlags & 0x15L) != 0) {
                        if (device != null) {
                            // read device.modelIcon
                            deviceModelIcon = device.getModelIcon();
                        }
                }
                if ((dirtyFlags & 0x19L) != 0) {
                        if (device != null) {
                            // read device.modelName
                            deviceModelName = device.getModelName();
                        }
                }
        }
        if ((dirtyFlags & 0x13L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.mboundView1, deviceIcon);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView2, deviceName);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.mboundView3, deviceModelIcon);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView4, deviceModelName);
        }
    }
    @NonNull
    public static CustomDeviceAndModelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomDeviceAndModelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<CustomDeviceAndModelBinding>inflate(inflater, R.layout.custom_device_and_model, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CustomDeviceAndModelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomDeviceAndModelBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent; bind then checks the root's tag.
        return bind(inflater.inflate(R.layout.custom_device_and_model, null, false), bindingComponent);
    }
    @NonNull
    public static CustomDeviceAndModelBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomDeviceAndModelBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view not tagged as this layout's root is rejected with a RuntimeException naming its
        // tag.
        if (!"layout/custom_device_and_model_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CustomDeviceAndModelBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): device
        flag 1 (0x2L): device.icon
        flag 2 (0x4L): device.modelIcon
        flag 3 (0x8L): device.modelName
        flag 4 (0x10L): full rebind
    flag mapping end*/
}
