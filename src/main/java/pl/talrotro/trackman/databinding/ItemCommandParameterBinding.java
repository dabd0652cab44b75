/*
 * Binds a CommandParameterVM to a parameter row: a description text plus three frames that hold
 * the integer, interval and phone sub-layouts, each with its own child binding. The VM decides
 * which frame is visible and supplies the sub-VM for each child. The integer, string and interval
 * sub-VMs are observed in slots 0, 1 and 2; their changes set bits 1, 2 and 4, setParameter sets
 * bit 8 and invalidateAll sets bit 16. executeBindings re-reads only the parts whose bits are set,
 * hands the sub-VMs to the children and then runs the children's pending bindings. Invalidation
 * and the lifecycle owner are passed on to all three children.
 */
package pl.talrotro.trackman.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.viewmodels.commands.CommandParameterVM;
import pl.talrotro.trackman.viewmodels.commands.IntegerParameterVM;
import pl.talrotro.trackman.viewmodels.commands.IntervalParameterVM;
import pl.talrotro.trackman.viewmodels.commands.StringParameterVM;

public class ItemCommandParameterBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = new IncludedLayouts(8);
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @Nullable
    private final CustomCmdParamIntegerBinding mboundView21;
    @NonNull
    private final FrameLayout mboundView3;
    @Nullable
    private final CustomCmdParamIntervalBinding mboundView31;
    @NonNull
    private final FrameLayout mboundView4;
    @Nullable
    private final CustomCmdParamPhoneBinding mboundView41;
    @NonNull
    private final FrameLayout mboundView2;
    @Nullable
    private CommandParameterVM mParameter;
    private long mDirtyFlags;

    static {
        // The frame at index 4 hosts custom_cmd_param_phone, whose binding goes into slot 7;
        // likewise frame 2 maps to slot 5 and frame 3 to slot 6.
        sIncludes.setIncludes(4, new String[]{"custom_cmd_param_phone"}, new int[]{7}, new int[]{R.layout.custom_cmd_param_phone});
        sIncludes.setIncludes(2, new String[]{"custom_cmd_param_integer"}, new int[]{5}, new int[]{R.layout.custom_cmd_param_integer});
        sIncludes.setIncludes(3, new String[]{"custom_cmd_param_interval"}, new int[]{6}, new int[]{R.layout.custom_cmd_param_interval});
    }

    public ItemCommandParameterBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the number of observed local fields, which matches slots 0 to 2 in onFieldChange.
        super(bindingComponent, root, 3);
        this.mDirtyFlags = -1;
        // Fills slots 0 to 7: the root, the description, the three frames, then the three included
        // child bindings.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (FrameLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView21 = (CustomCmdParamIntegerBinding) bindings[5];
        // Registers the child as contained in this binding so it follows this binding's lifecycle.
        setContainedBinding(this.mboundView21);
        this.mboundView3 = (FrameLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView31 = (CustomCmdParamIntervalBinding) bindings[6];
        setContainedBinding(this.mboundView31);
        this.mboundView4 = (FrameLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView41 = (CustomCmdParamPhoneBinding) bindings[7];
        setContainedBinding(this.mboundView41);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 16 marks everything dirty; the children are invalidated too so they redraw with
            // whatever sub-VMs they currently hold.
            this.mDirtyFlags = 16;
        }
        this.mboundView21.invalidateAll();
        this.mboundView31.invalidateAll();
        this.mboundView41.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // The row counts as pending if its own flags or any child's flags are set.
        if (this.mboundView21.hasPendingBindings()) {
            return true;
        } else if (this.mboundView31.hasPendingBindings()) {
            return true;
        } else if (this.mboundView41.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // 29 is the parameter variable id; other ids return false.
            case 29:
                setParameter((CommandParameterVM) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setParameter(@Nullable CommandParameterVM Parameter) {
        this.mParameter = Parameter;
        synchronized (this) {
            // Bit 8 means the whole parameter was replaced, so every part is re-read on the next
            // pass.
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Nullable
    public CommandParameterVM getParameter() {
        return this.mParameter;
    }

    /**
     * The children get the same owner, so their observations follow the same lifecycle as this
     * row.
     */
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.mboundView21.setLifecycleOwner(lifecycleOwner);
        this.mboundView31.setLifecycleOwner(lifecycleOwner);
        this.mboundView41.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * localFieldId is the slot given to updateRegistration: 0 for the integer, 1 for the string
     * and 2 for the interval sub-VM.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeParameterIntegerParam((IntegerParameterVM) object, fieldId);
            case 1:
                return onChangeParameterStringParam((StringParameterVM) object, fieldId);
            case 2:
                return onChangeParameterIntervalParam((IntervalParameterVM) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeParameterIntegerParam(IntegerParameterVM ParameterIntegerParam, int fieldId) {
        // Only field id 0 counts; any other property id is ignored and returns false, so no rebind
        // is requested.
        if (fieldId == 0) {
            synchronized (this) {
                // Bit 1 makes mask 25 true on the next pass, so the integer sub-VM is re-read and
                // handed to its child again.
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeParameterStringParam(StringParameterVM ParameterStringParam, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Bit 2 makes mask 26 true, so only the phone child is refreshed.
                this.mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeParameterIntervalParam(IntervalParameterVM ParameterIntervalParam, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Bit 4 makes mask 28 true, so only the interval child is refreshed.
                this.mDirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        String parameterDescription = null;
        int parameterStringVisibility = 0;
        int parameterIntegerVisibility = 0;
        int parameterIntervalVisibility = 0;
        StringParameterVM parameterStringParam = null;
        IntegerParameterVM parameterIntegerParam = null;
        IntervalParameterVM parameterIntervalParam = null;
        // Taking and clearing the flags together means any change that arrives during binding
        // triggers another pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        CommandParameterVM parameter = this.mParameter;
        if ((dirtyFlags & 31) != 0) {
            // 25 is 16, 8 and 1. If only the integer sub-VM fired (flags 1), then 1 & 25 is
            // nonzero but 1 & 24 is zero, so the description and visibilities are left alone.
            if ((dirtyFlags & 25) != 0) {
                if (parameter != null) {
                    parameterIntegerParam = parameter.getIntegerParam();
                }
                // Points slot 0's listener at the current integer sub-VM, so its later changes
                // reach onFieldChange.
                updateRegistration(0, parameterIntegerParam);
            }
            // Mask 24 (16 or 8) is true only on a full refresh or a new parameter. With a null
            // parameter all three visibilities stay 0, which is View.VISIBLE, and the description
            // stays null.
            if ((dirtyFlags & 24) != 0 && parameter != null) {
                parameterStringVisibility = parameter.getStringVisibility();
                parameterIntegerVisibility = parameter.getIntegerVisibility();
                parameterDescription = parameter.getDescription();
                parameterIntervalVisibility = parameter.getIntervalVisibility();
            }
            if ((dirtyFlags & 26) != 0) {
                if (parameter != null) {
                    parameterStringParam = parameter.getStringParam();
                }
                updateRegistration(1, parameterStringParam);
            }
            if ((dirtyFlags & 28) != 0) {
                if (parameter != null) {
                    parameterIntervalParam = parameter.getIntervalParam();
                }
                updateRegistration(2, parameterIntervalParam);
            }
        }
        // Text and visibilities are applied under the same mask they were read under, so stale
        // zeros from a skipped read are never written.
        if ((dirtyFlags & 24) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, parameterDescription);
            this.mboundView2.setVisibility(parameterIntegerVisibility);
            this.mboundView3.setVisibility(parameterIntervalVisibility);
            this.mboundView4.setVisibility(parameterStringVisibility);
        }
        if ((dirtyFlags & 25) != 0) {
            // The child receives the sub-VM even if it is null, for example when the parameter
            // itself is null.
            this.mboundView21.setParameter(parameterIntegerParam);
        }
        if ((dirtyFlags & 28) != 0) {
            this.mboundView31.setParameter(parameterIntervalParam);
        }
        if ((dirtyFlags & 26) != 0) {
            this.mboundView41.setParameter(parameterStringParam);
        }
        // Runs each child's pending bindings now, so the sub-layouts update in the same pass as
        // the row.
        executeBindingsOn(this.mboundView21);
        executeBindingsOn(this.mboundView31);
        executeBindingsOn(this.mboundView41);
    }

    @NonNull
    public static ItemCommandParameterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemCommandParameterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ItemCommandParameterBinding) DataBindingUtil.inflate(inflater, R.layout.item_command_parameter, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemCommandParameterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemCommandParameterBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.item_command_parameter, null, false), bindingComponent);
    }

    @NonNull
    public static ItemCommandParameterBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemCommandParameterBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged "layout/item_command_parameter_0" is accepted; any other view throws,
        // and the message includes the tag that was found.
        if ("layout/item_command_parameter_0".equals(view.getTag())) {
            return new ItemCommandParameterBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
