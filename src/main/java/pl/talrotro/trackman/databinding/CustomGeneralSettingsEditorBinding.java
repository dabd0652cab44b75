/*
 * Keeps four labeled seek bars and a settings view model in step. setVm marks the binding dirty
 * and requests a rebind. executeBindings then takes and clears the flags and, when the model bit
 * or the full-rebind bit is set, pushes all four values into the seek bars at once. Each seek bar
 * has a progress listener, attached on the first full rebind, that writes the user's new progress
 * into the current model. Apart from setVm, only invalidateAll makes the seek bars read the model
 * again.
 */
package pl.talrotro.trackman.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.androidcommons.views.LabeledSeekBar;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.views.GeneralSettingsEditor;

/**
 * The general settings editor: four seek bars two-way bound to the plain view model, which is
 * read again only when it is set. The default map type is not bound, as its getter needs a map
 * type selector this layout does not have.
 */
public class CustomGeneralSettingsEditorBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final LabeledSeekBar mboundView1;
    @NonNull
    private final LabeledSeekBar mboundView2;
    @NonNull
    private final LabeledSeekBar mboundView3;
    @NonNull
    private final LabeledSeekBar mboundView4;
    @Nullable
    private GeneralSettingsEditor.ViewModel mVm;
    /**
     * Used in the first seek bar's listener setup. On each change it reads the progress and stores
     * it as the history map time of the model set at that moment, or drops it when no model is
     * set.
     */
    private InverseBindingListener mboundView1progressAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vm.historyMapTime
            //         is vm.setHistoryMapTime((int) callbackArg_0)
            int callbackArg_0 = mboundView1.getProgress();
            boolean vmJavaLangObjectNull = false;
            // The local copy keeps the null check and the setter on the same object, even if setVm
            // runs in between.
            GeneralSettingsEditor.ViewModel vm = mVm;
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {
                vm.setHistoryMapTime(((int) (callbackArg_0)));
            }
        }
    };
    /**
     * Follows the same pattern for the second seek bar and the device list refresh interval.
     */
    private InverseBindingListener mboundView2progressAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vm.deviceListRefreshInterval
            //         is vm.setDeviceListRefreshInterval((int) callbackArg_0)
            int callbackArg_0 = mboundView2.getProgress();
            boolean vmJavaLangObjectNull = false;
            GeneralSettingsEditor.ViewModel vm = mVm;
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {
                vm.setDeviceListRefreshInterval(((int) (callbackArg_0)));
            }
        }
    };
    /**
     * Follows the same pattern for the third seek bar and the map refresh interval.
     */
    private InverseBindingListener mboundView3progressAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vm.mapRefreshInterval
            //         is vm.setMapRefreshInterval((int) callbackArg_0)
            int callbackArg_0 = mboundView3.getProgress();
            boolean vmJavaLangObjectNull = false;
            GeneralSettingsEditor.ViewModel vm = mVm;
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {
                vm.setMapRefreshInterval(((int) (callbackArg_0)));
            }
        }
    };
    /**
     * Follows the same pattern for the fourth seek bar and the device details refresh interval.
     */
    private InverseBindingListener mboundView4progressAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vm.deviceDetailsRefreshInterval
            //         is vm.setDeviceDetailsRefreshInterval((int) callbackArg_0)
            int callbackArg_0 = mboundView4.getProgress();
            boolean vmJavaLangObjectNull = false;
            GeneralSettingsEditor.ViewModel vm = mVm;
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {
                vm.setDeviceDetailsRefreshInterval(((int) (callbackArg_0)));
            }
        }
    };
    /**
     * Every bit stays set until invalidateAll leaves only the full-rebind bit.
     */
    private long mDirtyFlags = -1;

    public CustomGeneralSettingsEditorBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // There are zero observed objects: the model is held but never registered for change
        // notices, which is why onFieldChange has nothing to handle.
        super(bindingComponent, root, 0);
        // Collects five views by layout index: the root is 0, and the seek bars are 1 to 4 in the
        // order the listeners above use.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = ((android.widget.LinearLayout) bindings[0]);
        this.mboundView0.setTag(null);
        this.mboundView1 = ((LabeledSeekBar) bindings[1]);
        this.mboundView1.setTag(null);
        this.mboundView2 = ((LabeledSeekBar) bindings[2]);
        this.mboundView2.setTag(null);
        this.mboundView3 = ((LabeledSeekBar) bindings[3]);
        this.mboundView3.setTag(null);
        this.mboundView4 = ((LabeledSeekBar) bindings[4]);
        this.mboundView4.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than OR-ed, because the full-rebind bit covers all four values.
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
        boolean variableSet = true;
        // 49: vm
        if (49 == variableId) {
            setVm((GeneralSettingsEditor.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable GeneralSettingsEditor.ViewModel Vm) {
        // There is no updateRegistration call here. The model is stored without a change listener,
        // so later changes made inside it reach the seek bars only after another setVm or
        // invalidateAll call.
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding's vm property; this is separate from the rebind
        // requested next.
        notifyPropertyChanged(49);
        super.requestRebind();
    }
    @Nullable
    public GeneralSettingsEditor.ViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every index, because nothing is registered for change notices.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and cleared under one lock, so a setVm call during this pass sets new
        // bits for another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        GeneralSettingsEditor.ViewModel vm = mVm;
        int vmHistoryMapTime = 0;
        int vmDeviceListRefreshInterval = 0;
        int vmMapRefreshInterval = 0;
        int vmDeviceDetailsRefreshInterval = 0;

        // 0x3 is the model bit or the full-rebind bit. There are no per-property bits, so all four
        // getters run together.
        if ((dirtyFlags & 0x3L) != 0) {
                // With a null model all four locals stay 0, so each seek bar is set to progress 0
                // below.
                if (vm != null) {
                    // read vm.historyMapTime
                    vmHistoryMapTime = vm.getHistoryMapTime();
                    // read vm.deviceListRefreshInterval
                    vmDeviceListRefreshInterval = vm.getDeviceListRefreshInterval();
                    // read vm.mapRefreshInterval
                    vmMapRefreshInterval = vm.getMapRefreshInterval();
                    // read vm.deviceDetailsRefreshInterval
                    vmDeviceDetailsRefreshInterval = vm.getDeviceDetailsRefreshInterval();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.mboundView1.setProgress(vmHistoryMapTime);
            this.mboundView2.setProgress(vmDeviceListRefreshInterval);
            this.mboundView3.setProgress(vmMapRefreshInterval);
            this.mboundView4.setProgress(vmDeviceDetailsRefreshInterval);
        }
        // The listeners are attached only on a full rebind. A later setVm reuses them, since each
        // reads mVm when it is called. The null argument means no extra progress callback is
        // passed.
        if ((dirtyFlags & 0x2L) != 0) {
            LabeledSeekBar.setProgressListener(this.mboundView1, (LabeledSeekBar.OnProgressChangeListener)null, mboundView1progressAttrChanged);
            LabeledSeekBar.setProgressListener(this.mboundView2, (LabeledSeekBar.OnProgressChangeListener)null, mboundView2progressAttrChanged);
            LabeledSeekBar.setProgressListener(this.mboundView3, (LabeledSeekBar.OnProgressChangeListener)null, mboundView3progressAttrChanged);
            LabeledSeekBar.setProgressListener(this.mboundView4, (LabeledSeekBar.OnProgressChangeListener)null, mboundView4progressAttrChanged);
        }
    }
    @NonNull
    public static CustomGeneralSettingsEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomGeneralSettingsEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<CustomGeneralSettingsEditorBinding>inflate(inflater, R.layout.custom_general_settings_editor, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CustomGeneralSettingsEditorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomGeneralSettingsEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and leaves the tag check to bind.
        return bind(inflater.inflate(R.layout.custom_general_settings_editor, null, false), bindingComponent);
    }
    @NonNull
    public static CustomGeneralSettingsEditorBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomGeneralSettingsEditorBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects a view not tagged as this layout's root, with a RuntimeException naming the tag
        // found.
        if (!"layout/custom_general_settings_editor_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CustomGeneralSettingsEditorBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): vm
        flag 1 (0x2L): full rebind
    flag mapping end*/
}
