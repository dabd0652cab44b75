/*
 * Binds the add-device dialog's single EditText to the view model's imei property in both
 * directions. setVm stores the model and flags a rebind, and executeBindings copies getImei() into
 * the field. A text watcher, installed on a full rebind, copies every edit back through setImei.
 * The model is held but never registered for change events, so onFieldChange always returns false.
 * Later changes made inside the model reach the field only when setVm or invalidateAll runs again.
 */
package pl.talrotro.trackman.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.dialogs.AddGpsDeviceDialog;

/**
 * The IMEI field of the add-device dialog, two-way bound to the plain view model: the typed text
 * is written back into it.
 */
public class DialogAddGpsDeviceBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.EditText mboundView1;
    @Nullable
    private AddGpsDeviceDialog.ViewModel mVm;
    /**
     * Runs on every text change once the watcher is attached. It reads mVm at call time, so it
     * follows whichever model was set last. While no model is set, the edit stays only in the
     * view.
     */
    private InverseBindingListener mboundView1androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vm.imei
            //         is vm.setImei((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView1);
            boolean vmJavaLangObjectNull = false;
            AddGpsDeviceDialog.ViewModel vm = mVm;
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {
                vm.setImei(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Bit 0x1 marks a new vm and 0x2 a full rebind. The -1 start value is overwritten by
     * invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1;

    public DialogAddGpsDeviceBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Index 0 is the root LinearLayout and index 1 the EditText; no view is looked up by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = ((android.widget.LinearLayout) bindings[0]);
        this.mboundView0.setTag(null);
        this.mboundView1 = ((android.widget.EditText) bindings[1]);
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Queues the first pass, which both fills the field and attaches the watcher.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. The full-rebind bit 0x2 satisfies both masks, and only
                // it attaches the watcher.
                mDirtyFlags = 0x2L;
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
        // Any id other than the vm's is refused with false, and nothing is flagged.
        boolean variableSet = true;
        // 49: vm
        if (49 == variableId) {
            setVm((AddGpsDeviceDialog.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The view model is not observable, so only setting it again refreshes the field.
     */
    public void setVm(@Nullable AddGpsDeviceDialog.ViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // Locked because the rebind pass reads and clears the same bits under this lock. A
            // setVm that races a pass keeps its bit for the next one.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }
    @Nullable
    public AddGpsDeviceDialog.ViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear in one step, so bits set while this pass runs survive for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AddGpsDeviceDialog.ViewModel vm = mVm;
        java.lang.String vmImei = null;

        // 0x3 is the vm bit 0x1 plus the full-rebind bit 0x2. With a null vm, vmImei stays null
        // and null is what gets written to the field.
        if ((dirtyFlags & 0x3L) != 0) {
                if (vm != null) {
                    // read vm.imei
                    vmImei = vm.getImei();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Writing the text can fire the watcher, which hands the same string back through
            // setImei. Since the model is not registered with this binding, that write-back
            // schedules no further rebind.
            TextViewBindingAdapter.setText(this.mboundView1, vmImei);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Attached only on a full rebind (0x2), so replacing the vm adds no second watcher.
            // The existing listener reaches the new model through mVm.
            TextViewBindingAdapter.setTextWatcher(this.mboundView1, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mboundView1androidTextAttrChanged);
        }
    }
    @NonNull
    public static DialogAddGpsDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogAddGpsDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<DialogAddGpsDeviceBinding>inflate(inflater, R.layout.dialog_add_gps_device, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogAddGpsDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogAddGpsDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.dialog_add_gps_device, null, false), bindingComponent);
    }
    @NonNull
    public static DialogAddGpsDeviceBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogAddGpsDeviceBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root without this layout's tag throws before a binding is created.
        if (!"layout/dialog_add_gps_device_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogAddGpsDeviceBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): vm
        flag 1 (0x2L): full rebind
    flag mapping end*/
}
