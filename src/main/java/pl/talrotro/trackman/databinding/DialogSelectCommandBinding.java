/*
 * Binds a command-list dialog to a DeviceVM and passes the device down to an included
 * device-and-model binding. The parent keeps its own two-bit dirty mask. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings all forward to the included binding,
 * so the two stay in step. The list and its empty-state text are exposed for callers to fill, and
 * no data is bound to them here.
 */
package pl.talrotro.trackman.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.trackman.viewmodels.DeviceVM;

public class DialogSelectCommandBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Reserves include info for the 4 binding slots. Slot 0 (the root) holds one included
        // layout, which is placed in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0,
            new String[] {"custom_device_and_model"},
            new int[] {1},
            new int[] {pl.talrotro.trackman.R.layout.custom_device_and_model});
        // Slots 2 and 3 are the list and its empty-state text, located by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(pl.talrotro.petio.R.id.lv_commands, 2);
        sViewsWithIds.put(pl.talrotro.petio.R.id.lv_commands_empty, 3);
    }

    @NonNull
    public final android.widget.ListView lvCommands;
    @NonNull
    public final android.widget.TextView lvCommandsEmpty;
    /**
     * The binding of the included layout, taken from slot 1 after mapBindings builds it.
     */
    @Nullable
    private final pl.talrotro.trackman.databinding.CustomDeviceAndModelBinding customDeviceAndModelBinding;
    @NonNull
    private final android.widget.LinearLayout layoutRoot;
    @Nullable
    private DeviceVM mDevice;
    /**
     * Starts at -1 (all bits) until the constructor's invalidateAll sets it to 0x2.
     */
    private long mDirtyFlags = -1;

    public DialogSelectCommandBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Passes 1 as the count of observable fields, because only the device is registered, in
        // slot 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.lvCommands = ((android.widget.ListView) bindings[2]);
        this.lvCommandsEmpty = ((android.widget.TextView) bindings[3]);
        this.customDeviceAndModelBinding = ((pl.talrotro.trackman.databinding.CustomDeviceAndModelBinding) bindings[1]);
        // Registers the child, so this binding's rebind handling covers it as well.
        setContainedBinding(this.customDeviceAndModelBinding);
        this.layoutRoot = ((android.widget.LinearLayout) bindings[0]);
        this.layoutRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // The child is invalidated too, so a full pass also redraws the included layout.
        customDeviceAndModelBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reports pending work in the child as well, because executeBindings also runs the child's
        // bindings.
        if (customDeviceAndModelBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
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
        // Moves change observation in slot 0 to the new device, so onFieldChange follows only the
        // current one.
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
        customDeviceAndModelBinding.setLifecycleOwner(lifecycleOwner);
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
     * Only fieldId 0 (all properties changed) marks the device dirty. Any single-property change
     * returns false and schedules nothing here.
     */
    private boolean onChangeDevice(DeviceVM Device, int fieldId) {
        // 0: all properties changed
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DeviceVM device = mDevice;

        // 0x3 means the device was replaced or a full rebind is due. In either case the current
        // device, possibly null, is handed to the child.
        if ((dirtyFlags & 0x3L) != 0) {
            customDeviceAndModelBinding.setDevice(device);
        }
        // Runs the child's pending bindings on every pass, even when no parent bit was set.
        executeBindingsOn(customDeviceAndModelBinding);
    }
    @NonNull
    public static DialogSelectCommandBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogSelectCommandBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (DialogSelectCommandBinding)DataBindingUtil.<DialogSelectCommandBinding>inflate(inflater, pl.talrotro.trackman.R.layout.dialog_select_command, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogSelectCommandBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogSelectCommandBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(pl.talrotro.trackman.R.layout.dialog_select_command, null, false), bindingComponent);
    }
    @NonNull
    public static DialogSelectCommandBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogSelectCommandBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose root tag is not the one this class expects, including a null tag.
        if (!"layout/dialog_select_command_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogSelectCommandBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): device
        flag 1 (0x2L): full rebind
    flag mapping end*/
}
