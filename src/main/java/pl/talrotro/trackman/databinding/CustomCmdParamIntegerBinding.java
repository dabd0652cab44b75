/*
 * Binds an IntegerParameterVM two ways to a layout holding a seek bar and three text views for the
 * minimum, the current value and the maximum. Changes reported by the parameter set bits in
 * mDirtyFlags through onFieldChange, and setParameter and invalidateAll set them directly. A
 * scheduled rebind then runs executeBindings, which takes and clears the bits under a lock and
 * copies the values into the views. Moving the seek bar goes the other way: the inverse listener
 * writes the new progress into the parameter. The constructor maps the five views, clears their
 * tags and invalidates everything, so the first pass fills every view and attaches the listener.
 */
package pl.talrotro.trackman.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.trackman.viewmodels.commands.IntegerParameterVM;

public class CustomCmdParamIntegerBinding extends ViewDataBinding  {

    /**
     * Null because the layout includes no other layouts and no views are looked up by id; all five
     * views come from the bindings array by index.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Shows the parameter's minimum as text; the views at indexes 3 and 4 show the value text and
     * the maximum.
     */
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    public final android.widget.SeekBar seekBar;
    // variables
    @Nullable
    private IntegerParameterVM mParameter;
    // Inverse Binding Event Handlers
    private android.databinding.InverseBindingListener seekBarandroidProgressAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of parameter.progress
            //         is parameter.setProgress((int) callbackArg_0)
            int callbackArg_0 = seekBar.getProgress();
            // parameter != null
            boolean parameterJavaLangObjectNull = false;
            // parameter
            IntegerParameterVM parameter = mParameter;

            parameterJavaLangObjectNull = (parameter) != (null);
            if (parameterJavaLangObjectNull) {

                parameter.setProgress(((int) (callbackArg_0)));
            }
        }
    };
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 0x4.
     */
    private long mDirtyFlags = -1L;


    public CustomCmdParamIntegerBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Reserves one observed-field slot; slot 0 is the one used for the parameter in
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 1);
        // Collects the layout's five views into an array indexed by binding index; the seek bar is
        // at index 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag used to find each view once it has been mapped.
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.seekBar = (android.widget.SeekBar) bindings[1];
        this.seekBar.setTag(null);
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x4, but executeBindings tests the mask 0x7, so every view is
                // refreshed and the listener is attached again.
                mDirtyFlags = 0x4L;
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
        // Id 29 is the only variable this layout accepts; any other id returns false so the caller
        // knows it was not applied.
        if (29 == variableId) {
            setParameter((IntegerParameterVM) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setParameter(@Nullable IntegerParameterVM Parameter) {
        // Moves the slot-0 observation from the previous parameter to the new one, so only the
        // bound object's changes reach onFieldChange.
        updateRegistration(0, Parameter);
        this.mParameter = Parameter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id 29 that setVariable accepts.
        notifyPropertyChanged(29);
        // Schedules executeBindings instead of running it now, so several changes can collapse
        // into one pass.
        super.requestRebind();
    }
    @Nullable
    public IntegerParameterVM getParameter() {
        return mParameter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeParameter((IntegerParameterVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeParameter(IntegerParameterVM Parameter, int fieldId) {
        // Field id 0 means the whole object changed and redoes the full read; id 48 sets only the
        // progress flag, which refreshes the value text and the seek bar.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 48) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // Changes to any other field of the parameter are ignored and cause no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and reset inside the lock, so a change that arrives during the
        // update sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // parameter != null ? parameter.getMax() : 0
        int parameterMax = 0;
        // parameter != null ? parameter.getMin() : 0
        int parameterMin = 0;
        // parameter != null ? parameter.progress : 0
        int parameterProgress = 0;
        // parameter != null ? parameter.seekBarMax : 0
        int parameterSeekBarMax = 0;
        // java.lang.Integer.toString(parameter != null ? parameter.max : 0)
        java.lang.String javaLangIntegerToStringParameterMax = null;
        // java.lang.Integer.toString(parameter != null ? parameter.min : 0)
        java.lang.String javaLangIntegerToStringParameterMin = null;
        // parameter != null ? parameter.value : null
        java.lang.String parameterValue = null;
        // parameter
        IntegerParameterVM parameter = mParameter;

        if ((dirtyFlags & 0x7L) != 0) {

                // Range, progress and seek bar max are reread on any dirty flag, so a progress
                // change made by the parameter moves the seek bar too.
                if ((dirtyFlags & 0x7L) != 0) {

                    // All four numbers are read together so the two bound labels, the seek bar
                    // range and its position come from one state of the parameter.
                    if (parameter != null) {
                        // read parameter.min
                        parameterMin = parameter.getMin();
                        // read parameter.progress
                        parameterProgress = parameter.getProgress();
                        // read parameter.max
                        parameterMax = parameter.getMax();
                        // read parameter.seekBarMax
                        parameterSeekBarMax = parameter.getSeekBarMax();
                    }
                    // read java.lang.Integer.toString(parameter != null ? parameter.min : 0)
                    javaLangIntegerToStringParameterMin = java.lang.Integer.toString(parameterMin);
                    // read java.lang.Integer.toString(parameter != null ? parameter.max : 0)
                    javaLangIntegerToStringParameterMax = java.lang.Integer.toString(parameterMax);
                }

                // The value text is read separately and stays null when no parameter is bound.
                if (parameter != null) {
                    // read parameter.value
                    parameterValue = parameter.getValue();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            // api target 1

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, javaLangIntegerToStringParameterMin);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, javaLangIntegerToStringParameterMax);
            // The max is set before the progress because a SeekBar clamps progress to its current
            // max: with an old max of 10, setting progress 40 first would land on 10.
            this.seekBar.setMax(parameterSeekBarMax);
            android.databinding.adapters.SeekBarBindingAdapter.setProgress(this.seekBar, parameterProgress);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // api target 1

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, parameterValue);
        }
        // Only the full-invalidate flag reattaches the listener, so parameter changes alone never
        // replace it.
        if ((dirtyFlags & 0x4L) != 0) {
            // api target 1

            android.databinding.adapters.SeekBarBindingAdapter.setOnSeekBarChangeListener(this.seekBar, (((android.databinding.adapters.SeekBarBindingAdapter.OnStartTrackingTouch) (null))), (((android.databinding.adapters.SeekBarBindingAdapter.OnStopTrackingTouch) (null))), (((android.databinding.adapters.SeekBarBindingAdapter.OnProgressChanged) (null))), seekBarandroidProgressAttrChanged);
        }
    }
    @NonNull
    public static CustomCmdParamIntegerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomCmdParamIntegerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates the layout through DataBindingUtil, which creates this binding for the inflated
        // view.
        return android.databinding.DataBindingUtil.<CustomCmdParamIntegerBinding>inflate(inflater, pl.talrotro.trackman.R.layout.custom_cmd_param_integer, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CustomCmdParamIntegerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomCmdParamIntegerBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and then binds the resulting root view.
        return bind(inflater.inflate(pl.talrotro.trackman.R.layout.custom_cmd_param_integer, null, false), bindingComponent);
    }
    @NonNull
    public static CustomCmdParamIntegerBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomCmdParamIntegerBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Accepts only a root view carrying this layout's tag; any other view throws a
        // RuntimeException that reports the tag it found.
        if (!"layout/custom_cmd_param_integer_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CustomCmdParamIntegerBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): parameter
        flag 1 (0x2L): parameter.progress
        flag 2 (0x4L): null
    flag mapping end*/
}
