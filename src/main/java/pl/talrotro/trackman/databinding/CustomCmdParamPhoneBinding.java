/*
 * Keeps an edit text and a string parameter in step in both directions. setParameter and
 * whole-object change notices from the parameter set dirty flags and request a rebind.
 * executeBindings then takes and clears the flags, reads the input type and the value together and
 * writes both into the edit text. A text watcher attached on the first full rebind copies each
 * edit back into the current parameter.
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
import pl.talrotro.trackman.viewmodels.commands.StringParameterVM;

/**
 * The text editor of a string (phone number) command parameter: input type from the parameter,
 * text two-way bound to its value.
 */
public class CustomCmdParamPhoneBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.EditText mboundView1;
    @Nullable
    private StringParameterVM mParameter;
    /**
     * Called by the text watcher after a text change. It reads mParameter when it is called, so it
     * follows later parameter swaps, and it drops the edit when no parameter is set.
     */
    private InverseBindingListener mboundView1androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of parameter.value
            //         is parameter.setValue((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView1);
            boolean parameterJavaLangObjectNull = false;
            // The local copy makes the null check and the setValue call see the same object.
            StringParameterVM parameter = mParameter;
            parameterJavaLangObjectNull = (parameter) != (null);
            if (parameterJavaLangObjectNull) {
                parameter.setValue(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Every bit stays set until the constructor's invalidateAll leaves only the full-rebind bit.
     */
    private long mDirtyFlags = -1;

    public CustomCmdParamPhoneBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // There is one observed object, the parameter, under local index 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = ((android.widget.LinearLayout) bindings[0]);
        this.mboundView0.setTag(null);
        this.mboundView1 = ((android.widget.EditText) bindings[1]);
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets rather than ORs, because the full-rebind bit already covers both values of
                // the parameter.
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
        // Only id 29, the parameter, is accepted. Any other id returns false, and a value of
        // another type throws ClassCastException.
        boolean variableSet = true;
        // 29: parameter
        if (29 == variableId) {
            setParameter((StringParameterVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setParameter(@Nullable StringParameterVM Parameter) {
        // Moves the change listener from the previous parameter to this one; a null argument only
        // drops the old listener.
        updateRegistration(0, Parameter);
        this.mParameter = Parameter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }
    @Nullable
    public StringParameterVM getParameter() {
        return mParameter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeParameter((StringParameterVM) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-object notice (id 0) marks the view dirty. A notice for a single property
     * returns false, so the text and input type stay as they were until the next whole-object
     * notice or setParameter call.
     */
    private boolean onChangeParameter(StringParameterVM Parameter, int fieldId) {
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
        // Taking and clearing the flags under one lock lets a change that arrives during this pass
        // set new bits for another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        StringParameterVM parameter = mParameter;
        int parameterInputType = 0;
        java.lang.String parameterValue = null;

        // 0x3 is the parameter bit or the full-rebind bit. The parameter has no per-property bits,
        // so both values are always read and set together.
        if ((dirtyFlags & 0x3L) != 0) {
                // With a null parameter the input type stays 0 (InputType.TYPE_NULL) and the text
                // stays null, and both are written to the edit text below.
                if (parameter != null) {
                    // read parameter.inputType
                    parameterInputType = parameter.getInputType();
                    // read parameter.value
                    parameterValue = parameter.getValue();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.mboundView1.setInputType(parameterInputType);
            TextViewBindingAdapter.setText(this.mboundView1, parameterValue);
        }
        // The watcher is attached only on a full rebind. Swapping the parameter reuses it, since
        // the listener reads mParameter each time it is called.
        if ((dirtyFlags & 0x2L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.mboundView1, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mboundView1androidTextAttrChanged);
        }
    }
    @NonNull
    public static CustomCmdParamPhoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomCmdParamPhoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<CustomCmdParamPhoneBinding>inflate(inflater, R.layout.custom_cmd_param_phone, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CustomCmdParamPhoneBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomCmdParamPhoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and leaves the tag check to bind.
        return bind(inflater.inflate(R.layout.custom_cmd_param_phone, null, false), bindingComponent);
    }
    @NonNull
    public static CustomCmdParamPhoneBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomCmdParamPhoneBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose tag does not mark it as this layout's root, with a
        // RuntimeException naming the tag found.
        if (!"layout/custom_cmd_param_phone_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CustomCmdParamPhoneBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): parameter
        flag 1 (0x2L): full rebind
    flag mapping end*/
}
