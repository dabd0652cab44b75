/*
 * Connects the pet general settings dialog layout to its view model with two-way data binding. The
 * constructor maps the layout's views and schedules a full rebind, and setVm marks the model dirty
 * and requests another. executeBindings then copies the model's two frequency values into the seek
 * bars and its general sub-model into the editor. On a full rebind it also attaches inverse
 * listeners that write each seek bar's progress back to the model. A long bit mask, guarded by
 * synchronized(this), records which of these steps are pending.
 */
package pl.talrotro.petio.databinding;

import android.databinding.InverseBindingListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import pl.talrotro.petio.R;
import pl.talrotro.petio.dialogs.PetGeneralSettingsDialog;

public class DialogPetGeneralSettingsBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Index 4 of the mapped array is filled by looking up this id, while indices 0 to 3 come
        // from the layout's binding tags.
        sViewsWithIds.put(R.id.settings_map_type_selector, 4);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final pl.talrotro.trackman.views.GeneralSettingsEditor mboundView1;
    @NonNull
    private final pl.talrotro.androidcommons.views.LabeledSeekBar mboundView2;
    @NonNull
    private final pl.talrotro.androidcommons.views.LabeledSeekBar mboundView3;
    @NonNull
    public final pl.talrotro.trackman.views.MapTypeSelector settingsMapTypeSelector;
    // variables
    @Nullable
    private PetGeneralSettingsDialog.ViewModel mVm;
    // listeners
    private InverseBindingListener mboundView2progressAttrChanged = new InverseBindingListener() {
        // Runs when the frequent seek bar's progress changes, and copies mVm into a local so a
        // concurrent setVm cannot null it between the check and the setter call.
        @Override
        public void onChange() {
            // Inverse of vm.getFrequentPositionFrequency()
            //         is vm.setFrequentPositionFrequency(progress)
            int progress = mboundView2.getProgress();
            // localize variables for thread safety
            pl.talrotro.petio.dialogs.PetGeneralSettingsDialog.ViewModel vm = mVm;
            // vm != null
            boolean viewModelJavaLangObjectNull = false;
            boolean vmFrequentPositionFrequencyJavaLangObjectNull = false;
            vmFrequentPositionFrequencyJavaLangObjectNull = (vm) != (null);
            // Both flags just hold vm != null, so progress changes made while no view model is
            // bound are stored nowhere.
            viewModelJavaLangObjectNull = vmFrequentPositionFrequencyJavaLangObjectNull;
            if (viewModelJavaLangObjectNull) {
                vm.setFrequentPositionFrequency(progress);
            }
        }
    };
    private InverseBindingListener mboundView3progressAttrChanged = new InverseBindingListener() {
        // Same write-back as above for the second seek bar, targeting the infrequent minimum.
        @Override
        public void onChange() {
            // Inverse of vm.getInfrequentPositionFrequencyMin()
            //         is vm.setInfrequentPositionFrequencyMin(progress)
            int progress = mboundView3.getProgress();
            // localize variables for thread safety
            pl.talrotro.petio.dialogs.PetGeneralSettingsDialog.ViewModel vm = mVm;
            // vm != null
            boolean viewModelJavaLangObjectNull = false;
            boolean vmInfrequentPositionFrequencyMinJavaLangObjectNull = false;
            vmInfrequentPositionFrequencyMinJavaLangObjectNull = (vm) != (null);
            viewModelJavaLangObjectNull = vmInfrequentPositionFrequencyMinJavaLangObjectNull;
            if (viewModelJavaLangObjectNull) {
                vm.setInfrequentPositionFrequencyMin(progress);
            }
        }
    };

    public DialogPetGeneralSettingsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Five slots: the scroll view root, the editor, two seek bars and the selector at index 4.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clears the tag that marked this view for binding; the selector, found by id, keeps its
        // tag.
        this.mboundView0.setTag(null);
        this.mboundView1 = (pl.talrotro.trackman.views.GeneralSettingsEditor) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (pl.talrotro.androidcommons.views.LabeledSeekBar) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (pl.talrotro.androidcommons.views.LabeledSeekBar) bindings[3];
        this.mboundView3.setTag(null);
        this.settingsMapTypeSelector = (pl.talrotro.trackman.views.MapTypeSelector) bindings[4];
        // Attaches this binding to the root so the view can later be resolved back to it.
        setRootTag(root);
        // Field initializers have already run, so this replaces the all-ones initial mask with 0x2
        // and schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means full rebind and bit 0x1 means vm changed. Plain assignment drops a
                // pending 0x1, which costs nothing because the 0x3 mask in executeBindings also
                // matches 0x2.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 49: binding id of the "vm" variable
        if (49 == variableId) {
            // A non-null value of another type throws ClassCastException here.
            setVm((PetGeneralSettingsDialog.ViewModel) variable);
        }
        else {
            // Unknown ids return false so the caller knows this layout has no such variable.
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable PetGeneralSettingsDialog.ViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            // Only the vm bit is added; the listeners stay as attached, since they read mVm when a
            // change happens.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that the vm property, id 49, changed.
        notifyPropertyChanged(49);
        super.requestRebind();
    }
    @Nullable
    public PetGeneralSettingsDialog.ViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The binding observes no fields, so changes made inside the view model reach the views
        // only after setVm or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock so that flags set during this pass trigger a later
            // pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // vm != null ? vm.getFrequentPositionFrequency() : 0
        int vmFrequentPositionFrequencyJavaLangObjectNullInt0 = 0;
        int vmInfrequentPositionFrequencyMinInt = 0;
        // vm != null ? vm.getInfrequentPositionFrequencyMin() : 0
        int vmInfrequentPositionFrequencyMinJavaLangObjectNullInt0 = 0;
        // vm != null ? vm.getGeneralViewModel() : null
        pl.talrotro.trackman.views.GeneralSettingsEditor.ViewModel vmGeneralViewModelJavaLangObjectNullBeanVmGeneralViewModel = null;
        // vm != null
        boolean vmJavaLangObjectNull = false;
        pl.talrotro.petio.dialogs.PetGeneralSettingsDialog.ViewModel vm = mVm;
        int vmFrequentPositionFrequencyInt = 0;
        pl.talrotro.trackman.views.GeneralSettingsEditor.ViewModel vmGeneralViewModelJavaLangObjectNull = null;
        int vmFrequentPositionFrequencyJavaLangObjectNullInt0Int0 = 0;
        int vmInfrequentPositionFrequencyMinJavaLangObjectNullInt0Int0 = 0;

        // Runs for either bit: after setVm (0x1) or a full rebind (0x2), all three values are read
        // again.
        if ((dirtyFlags & 0x3L) != 0) {

                // vm != null
                vmJavaLangObjectNull = (vm) != (null);

                // With no view model, both seek bars fall back to 0 and the editor gets null.
                vmFrequentPositionFrequencyJavaLangObjectNullInt0Int0 = ((vmJavaLangObjectNull) ? (vm.getFrequentPositionFrequency()) : 0);
                vmInfrequentPositionFrequencyMinJavaLangObjectNullInt0Int0 = ((vmJavaLangObjectNull) ? (vm.getInfrequentPositionFrequencyMin()) : 0);
                vmGeneralViewModelJavaLangObjectNull = ((vmJavaLangObjectNull) ? (vm.getGeneralViewModel()) : (null));
        }
        // batch finished

        if ((dirtyFlags & 0x3L) != 0) {

                vmFrequentPositionFrequencyJavaLangObjectNullInt0 = vmFrequentPositionFrequencyJavaLangObjectNullInt0Int0;
                vmInfrequentPositionFrequencyMinJavaLangObjectNullInt0 = vmInfrequentPositionFrequencyMinJavaLangObjectNullInt0Int0;
                vmGeneralViewModelJavaLangObjectNullBeanVmGeneralViewModel = vmGeneralViewModelJavaLangObjectNull;

                // The editor receives the general sub-model, not the dialog model itself.
                this.mboundView1.setVm(vmGeneralViewModelJavaLangObjectNullBeanVmGeneralViewModel);
            vmFrequentPositionFrequencyInt = vmFrequentPositionFrequencyJavaLangObjectNullInt0;
            vmInfrequentPositionFrequencyMinInt = vmInfrequentPositionFrequencyMinJavaLangObjectNullInt0;

            this.mboundView2.setProgress(vmFrequentPositionFrequencyInt);
            this.mboundView3.setProgress(vmInfrequentPositionFrequencyMinInt);
        }
        // Only a full rebind attaches listeners; after setVm alone (flags 0x1) this block is
        // skipped.
        if ((dirtyFlags & 0x2L) != 0) {

            // The plain listener is null, so only the inverse listener is registered and progress
            // changes flow back to the view model.
            pl.talrotro.androidcommons.views.LabeledSeekBar.setProgressListener(this.mboundView2, (pl.talrotro.androidcommons.views.LabeledSeekBar.OnProgressChangeListener)null, mboundView2progressAttrChanged);
            pl.talrotro.androidcommons.views.LabeledSeekBar.setProgressListener(this.mboundView3, (pl.talrotro.androidcommons.views.LabeledSeekBar.OnProgressChangeListener)null, mboundView3progressAttrChanged);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    @NonNull
    public static DialogPetGeneralSettingsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogPetGeneralSettingsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds this binding, attaching it to root only
        // if attachToRoot is true.
        return (DialogPetGeneralSettingsBinding)android.databinding.DataBindingUtil.<DialogPetGeneralSettingsBinding>inflate(inflater, pl.talrotro.petio.R.layout.dialog_pet_general_settings, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogPetGeneralSettingsBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogPetGeneralSettingsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflated without a parent; bind then checks the root's tag.
        return bind(inflater.inflate(pl.talrotro.petio.R.layout.dialog_pet_general_settings, null, false), bindingComponent);
    }
    @NonNull
    public static DialogPetGeneralSettingsBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogPetGeneralSettingsBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects views not inflated from this layout, since the mapped indices assume its exact
        // structure.
        if (!"layout/dialog_pet_general_settings_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogPetGeneralSettingsBinding(bindingComponent, view);
    }
}
