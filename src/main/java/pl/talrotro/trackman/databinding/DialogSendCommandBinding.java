/*
 * Binds the send-command dialog layout to a SendCommandDialog.ViewModel. It looks up the layout's
 * views once, shows the model's command name and description in two text views, and passes the
 * model's device to an included device-and-model binding. setVm, invalidateAll and device change
 * callbacks each record their change as bits in mDirtyFlags. A later executeBindings pass takes
 * those bits and updates only the views they cover. The device is observed through local field
 * slot 0, and that registration is redone on each pass so the observer follows whichever device
 * the model returns.
 */
package pl.talrotro.trackman.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.dialogs.SendCommandDialog;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public class DialogSendCommandBinding extends ViewDataBinding {
    /**
     * Describes the one include at the root (slot 0): the custom_device_and_model layout, whose
     * binding lands in slot 3 of the mapped array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the views that have ids but no bound values to slots 4 to 6.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Binding of the included device layout; it receives the device and is invalidated, checked
     * and executed together with this binding.
     */
    @Nullable
    private final CustomDeviceAndModelBinding mboundView0;
    @NonNull
    private final LinearLayout mboundView01;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    public final RecyclerView lvCommandParameters;
    @NonNull
    public final TextView lvCommandParametersEmpty;
    @NonNull
    public final TextView tvSmsCount;
    /**
     * Bits: 0x1 device changed, 0x2 vm replaced, 0x4 full refresh. Starting with every bit set
     * means nothing counts as clean before the first pass.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private SendCommandDialog.ViewModel mVm;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0, new String[]{"custom_device_and_model"}, new int[]{3}, new int[]{R.layout.custom_device_and_model});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(pl.talrotro.petio.R.id.tv_sms_count, 4);
        sViewsWithIds.put(pl.talrotro.petio.R.id.lv_command_parameters, 5);
        sViewsWithIds.put(pl.talrotro.petio.R.id.lv_command_parameters_empty, 6);
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Only the full-refresh bit is set and earlier bits are dropped, which loses nothing
            // because 0x4 already makes executeBindings redo every view.
            mDirtyFlags = 0x4L;
        }
        // The include keeps its own flags, so it has to be invalidated separately.
        mboundView0.invalidateAll();
        requestRebind();
    }

    public DialogSendCommandBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the count of observed local fields: slot 0, the model's device.
        super(bindingComponent, root, 1);
        // Walks the view tree into seven slots: 0 to 2 for the root and the two bound text views,
        // 3 for the include's binding, 4 to 6 for the views with ids.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.lvCommandParameters = (RecyclerView) bindings[5];
        this.lvCommandParametersEmpty = (TextView) bindings[6];
        this.mboundView0 = (CustomDeviceAndModelBinding) bindings[3];
        this.setContainedBinding(this.mboundView0);
        this.mboundView01 = (LinearLayout) bindings[0];
        // Bound views lose their mapping tags here; the root gets its own tag next so the binding
        // can be found from the view.
        this.mboundView01.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.tvSmsCount = (TextView) bindings[4];
        this.setRootTag(root);
        // Starts the first pass so the views show the model, or nulls, as soon as a pass runs.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the include counts too, since executeBindings runs it as part of this
        // pass.
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 49 is the generated id of the "vm" variable
        if (49 == variableId) {
            setVm((SendCommandDialog.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            // False tells the caller that this layout has no variable with that id.
            return variableSet;
    }

    public void setVm(@Nullable SendCommandDialog.ViewModel Vm) {
        // Only 0x2 is set; executeBindings then rereads name, description and device from the new
        // model.
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }
    @Nullable
    public SendCommandDialog.ViewModel getVm() {
        return mVm;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so the include observes with the same lifecycle owner.
        mboundView0.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed field, registered in executeBindings with the model's
        // device.
        switch (localFieldId) {
            case 0 :
                return onChangeVmDevice((DeviceVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmDevice(DeviceVM VmDevice, int fieldId) {
        // Only field id 0 marks the device dirty; any other property id from the device returns
        // false and causes no rebind here.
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
        // Flags are copied and cleared under the lock, so a change made while views are being
        // updated sets a fresh bit for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String VmCommandName = null;
        pl.talrotro.trackman.viewmodels.DeviceVM VmDevice = null;
        SendCommandDialog.ViewModel Vm = mVm;
        java.lang.String VmCommandDescription = null;

        // Any bit (mask 0x7) means the device must be read again. For example, a device change
        // gives 0x1, and 0x1 & 0x6 is 0, so the text views keep their values while the device is
        // reread and passed on.
        if ((dirtyFlags & 0x7L) != 0) {

                // Name and description are read only for a new model (0x2) or a full refresh
                // (0x4), and they stay null when the model is null.
                if ((dirtyFlags & 0x6L) != 0 && Vm != null) {
                    // read Vm.commandDescription
                    VmCommandDescription = Vm.getCommandDescription();
                    // read Vm.commandName
                    VmCommandName = Vm.getCommandName();
                }
                if (Vm != null) {
                    // read Vm.device
                    VmDevice = Vm.getDevice();
                }
                // Moves the slot-0 observer to the current device, or drops it when the model or
                // device is null.
                updateRegistration(0, VmDevice);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.mboundView0.setDevice(VmDevice);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // With a null model both views receive null text.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, VmCommandName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, VmCommandDescription);
        }
        // Runs the include's pending pass right after handing it the device.
        executeBindingsOn(mboundView0);
    }
    /* flag mapping
        flag 0 (0x1L): vm.device
        flag 1 (0x2L): vm
        flag 2 (0x4L): null
    flag mapping end*/
    @NonNull
    public static DialogSendCommandBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogSendCommandBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (DialogSendCommandBinding)DataBindingUtil.<DialogSendCommandBinding>inflate(inflater, R.layout.dialog_send_command, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogSendCommandBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogSendCommandBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.dialog_send_command, null, false), bindingComponent);
    }
    @NonNull
    public static DialogSendCommandBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogSendCommandBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only a root carrying the dialog_send_command layout tag; any other view throws.
        if (!"layout/dialog_send_command_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogSendCommandBinding(bindingComponent, view);
    }
}
