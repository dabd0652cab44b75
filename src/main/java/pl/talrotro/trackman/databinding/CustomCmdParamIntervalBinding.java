/*
 * Keeps three number pickers and an interval parameter in step in both directions, using a bit set
 * of dirty flags to decide what to redraw. Setters and change notices from the observed parameter
 * only set flags and request a rebind. executeBindings later takes and clears the flags in one
 * locked step, calls the parameter getters those flags ask for and pushes the results into the
 * pickers. In the other direction, the three inverse listeners copy a picker's value into
 * whichever parameter is current when the user changes it. The flag bits are listed in the mapping
 * block at the end.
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

import pl.talrotro.androidcommons.views.BetterNumberPicker;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.viewmodels.commands.IntervalParameterVM;

/**
 * The editor of an interval command parameter: hours, minutes and seconds pickers, each two-way
 * bound to its part of the parameter. The hours range and the seconds step come from the
 * parameter.
 */
public class CustomCmdParamIntervalBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final BetterNumberPicker mboundView1;
    @NonNull
    private final BetterNumberPicker mboundView2;
    @NonNull
    private final BetterNumberPicker mboundView3;
    @Nullable
    private IntervalParameterVM mParameter;
    /**
     * Attached to the hours picker in the first full rebind. It reads mParameter when it is
     * called, so it follows any parameter set later, and it drops the edit when no parameter is
     * set.
     */
    private InverseBindingListener mboundView1value2AttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of parameter.hoursValue
            //         is parameter.setHoursValue((int) callbackArg_0)
            int callbackArg_0 = mboundView1.getValue2();
            boolean parameterJavaLangObjectNull = false;
            // The field is copied to a local so that the null check and the setter call see the
            // same object, even if setParameter runs in between.
            IntervalParameterVM parameter = mParameter;
            parameterJavaLangObjectNull = (parameter) != (null);
            if (parameterJavaLangObjectNull) {
                parameter.setHoursValue(((int) (callbackArg_0)));
            }
        }
    };
    /**
     * Follows the same pattern as the hours listener, for the minutes picker and setMinutesValue.
     */
    private InverseBindingListener mboundView2value2AttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of parameter.minutesValue
            //         is parameter.setMinutesValue((int) callbackArg_0)
            int callbackArg_0 = mboundView2.getValue2();
            boolean parameterJavaLangObjectNull = false;
            IntervalParameterVM parameter = mParameter;
            parameterJavaLangObjectNull = (parameter) != (null);
            if (parameterJavaLangObjectNull) {
                parameter.setMinutesValue(((int) (callbackArg_0)));
            }
        }
    };
    /**
     * Follows the same pattern as the hours listener, for the seconds picker and setSecondsValue.
     */
    private InverseBindingListener mboundView3value2AttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of parameter.secondsValue
            //         is parameter.setSecondsValue((int) callbackArg_0)
            int callbackArg_0 = mboundView3.getValue2();
            boolean parameterJavaLangObjectNull = false;
            IntervalParameterVM parameter = mParameter;
            parameterJavaLangObjectNull = (parameter) != (null);
            if (parameterJavaLangObjectNull) {
                parameter.setSecondsValue(((int) (callbackArg_0)));
            }
        }
    };
    /**
     * Starts with every bit set, so the binding counts as pending until the constructor's
     * invalidateAll replaces the flags with the full-rebind bit alone.
     */
    private long mDirtyFlags = -1;

    public CustomCmdParamIntervalBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the number of observed objects; the parameter is registered under local index
        // 0.
        super(bindingComponent, root, 1);
        // Collects the four bound views by layout index: 0 is the root layout, and 1 to 3 are the
        // hours, minutes and seconds pickers used by the listeners above.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = ((android.widget.LinearLayout) bindings[0]);
        this.mboundView0.setTag(null);
        this.mboundView1 = ((BetterNumberPicker) bindings[1]);
        this.mboundView1.setTag(null);
        this.mboundView2 = ((BetterNumberPicker) bindings[2]);
        this.mboundView2.setTag(null);
        this.mboundView3 = ((BetterNumberPicker) bindings[3]);
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Schedules the first full pass, which also attaches the picker listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing drops any narrower flags, because the full-rebind
                // bit already covers every bound value.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the initial -1.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 29: parameter
        if (29 == variableId) {
            setParameter((IntervalParameterVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setParameter(@Nullable IntervalParameterVM Parameter) {
        // Moves the change listener from the old parameter to the new one under local index 0, the
        // index onFieldChange later receives. A null parameter only removes the old registration.
        updateRegistration(0, Parameter);
        this.mParameter = Parameter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that its parameter property changed; this is separate
        // from the view rebind requested next.
        notifyPropertyChanged(29);
        super.requestRebind();
    }
    @Nullable
    public IntervalParameterVM getParameter() {
        return mParameter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only index 0, the parameter registered in setParameter, exists; any other index returns
        // false.
        switch (localFieldId) {
            case 0 :
                return onChangeParameter((IntervalParameterVM) object, fieldId);
        }
        return false;
    }
    /**
     * Maps three property ids to flag bits and returns true so a rebind follows. Any other id
     * returns false, so it sets no flag and requests no rebind.
     */
    private boolean onChangeParameter(IntervalParameterVM Parameter, int fieldId) {
        // 0: all properties changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // hoursValue
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // minutesValue
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // secondsValue
        else if (fieldId == 36) {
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
        // Reading and clearing the flags under the same lock means a change that arrives during
        // this pass sets fresh bits and triggers another pass, instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        IntervalParameterVM parameter = mParameter;
        int parameterHoursMax = 0;
        int parameterStep = 0;
        int parameterHoursValue = 0;
        int parameterMinutesValue = 0;
        int parameterSecondsValue = 0;

        // 0x1f is any of the five bits. Each inner mask joins one property's own bit with the
        // parameter bit (0x1) and the full-rebind bit (0x10). Example: a minutes change alone sets
        // 0x4; 0x4 & 0x15 is nonzero, so only the minutes are read and pushed, while 0x4 & 0x11,
        // 0x13 and 0x19 are all zero.
        if ((dirtyFlags & 0x1fL) != 0) {
                if ((dirtyFlags & 0x11L) != 0) {
                        if (parameter != null) {
                            // read parameter.hoursMax
                            parameterHoursMax = parameter.getHoursMax();
                            // read parameter.step
                            parameterStep = parameter.getStep();
                        }
                }
                if ((dirtyFlags & 0x13L) != 0) {
                        // With a null parameter the value locals stay 0, so the pickers below are
                        // each set to 0.
                        if (parameter != null) {
                            // read parameter.hoursValue
                            parameterHoursValue = parameter.getHoursValue();
                        }
                }
                if ((dirtyFlags & 0x15L) != 0) {
                        if (parameter != null) {
                            // read parameter.minutesValue
                            parameterMinutesValue = parameter.getMinutesValue();
                        }
                }
                if ((dirtyFlags & 0x19L) != 0) {
                        if (parameter != null) {
                            // read parameter.secondsValue
                            parameterSecondsValue = parameter.getSecondsValue();
                        }
                }
        }
        // The range and step are set before the values, so a value is not cut to the old range.
        // A null parameter keeps the pickers' own range and step, as a step of 0 is refused.
        if ((dirtyFlags & 0x11L) != 0 && parameter != null) {
            this.mboundView1.setMax(parameterHoursMax);
            this.mboundView3.setStep(parameterStep);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            this.mboundView1.setValue2(parameterHoursValue);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            this.mboundView2.setValue2(parameterMinutesValue);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            this.mboundView3.setValue2(parameterSecondsValue);
        }
        // The listeners are attached only on a full rebind, which after construction comes only
        // from invalidateAll. Swapping the parameter reuses the same listeners.
        if ((dirtyFlags & 0x10L) != 0) {
            BetterNumberPicker.setValueListener(this.mboundView1, mboundView1value2AttrChanged);
            BetterNumberPicker.setValueListener(this.mboundView2, mboundView2value2AttrChanged);
            BetterNumberPicker.setValueListener(this.mboundView3, mboundView3value2AttrChanged);
        }
    }
    @NonNull
    public static CustomCmdParamIntervalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomCmdParamIntervalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil, which creates this binding for the layout's root and
        // attaches the view to root when asked.
        return DataBindingUtil.<CustomCmdParamIntervalBinding>inflate(inflater, R.layout.custom_cmd_param_interval, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CustomCmdParamIntervalBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomCmdParamIntervalBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no parent layout params are applied, then checks the tag and
        // binds the view.
        return bind(inflater.inflate(R.layout.custom_cmd_param_interval, null, false), bindingComponent);
    }
    @NonNull
    public static CustomCmdParamIntervalBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomCmdParamIntervalBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The layout's root carries this tag. A view from any other layout is rejected with a
        // RuntimeException that names the tag it had.
        if (!"layout/custom_cmd_param_interval_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CustomCmdParamIntervalBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): parameter
        flag 1 (0x2L): parameter.hoursValue
        flag 2 (0x4L): parameter.minutesValue
        flag 3 (0x8L): parameter.secondsValue
        flag 4 (0x10L): full rebind
    flag mapping end*/
}
