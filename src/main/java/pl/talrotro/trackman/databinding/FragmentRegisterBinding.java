/*
 * Binds the registration layout to RegisterFragment.ViewModel. Two EditTexts and a CheckBox show
 * email, password and the marketing choice and write user changes back through three inverse
 * listeners. Both text fields also show error texts, and the button gets the model's click
 * listener. setVm registers the model as observable slot 0, and onChangeVm turns each known
 * property notification into its own dirty bit. executeBindings then reads only the flagged
 * properties and pushes them into the views. The two terms and privacy text views are only located
 * by id and bound to nothing.
 */
package pl.talrotro.trackman.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.androidcommons.utils.BindingAdapters;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.fragments.RegisterFragment;

/**
 * The registration form: email, password and the marketing consent two-way bound to the view
 * model, the fields showing their validation errors, and the register button's click listener.
 */
public class FragmentRegisterBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_terms_of_service, 5);
        // The terms and privacy texts carry no expression, so they are found by id at indices 5
        // and 6, after the tagged views 0 to 4.
        sViewsWithIds.put(R.id.tv_privacy_policy, 6);
    }

    @NonNull
    public final android.widget.CheckBox cbMarketing;
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final android.widget.EditText mboundView1;
    @NonNull
    private final android.widget.EditText mboundView2;
    @NonNull
    private final android.widget.Button mboundView4;
    @NonNull
    public final android.widget.TextView tvPrivacyPolicy;
    @NonNull
    public final android.widget.TextView tvTermsOfService;
    @Nullable
    private RegisterFragment.ViewModel mVm;
    /**
     * Copies the email text into the model on every edit. With no model set, the edit stays only
     * in the view.
     */
    private InverseBindingListener mboundView1androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vm.email
            //         is vm.setEmail((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView1);
            boolean vmJavaLangObjectNull = false;
            RegisterFragment.ViewModel vm = mVm;
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {
                vm.setEmail(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * The same write-back for the password field, mboundView2.
     */
    private InverseBindingListener mboundView2androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vm.password
            //         is vm.setPassword((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView2);
            boolean vmJavaLangObjectNull = false;
            RegisterFragment.ViewModel vm = mVm;
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {
                vm.setPassword(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Fires on each check change through the listener set by setListeners, and stores isChecked()
     * into the model. With no model set, the state stays only in the checkbox.
     */
    private InverseBindingListener cbMarketingandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vm.marketing
            //         is vm.setMarketing((boolean) callbackArg_0)
            boolean callbackArg_0 = cbMarketing.isChecked();
            boolean vmJavaLangObjectNull = false;
            RegisterFragment.ViewModel vm = mVm;
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {
                vm.setMarketing(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * Bits follow the flag mapping at the end of the class. invalidateAll in the constructor
     * replaces the -1 start value with 0x40.
     */
    private long mDirtyFlags = -1;

    public FragmentRegisterBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One observed local field, slot 0, reserved for the model.
        super(bindingComponent, root, 1);
        // Seven slots: root 0, email 1, password 2, checkbox 3 and button 4 come from tags, and
        // the two text views come from ids.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.cbMarketing = ((android.widget.CheckBox) bindings[3]);
        this.cbMarketing.setTag(null);
        this.mboundView0 = ((android.widget.ScrollView) bindings[0]);
        this.mboundView0.setTag(null);
        this.mboundView1 = ((android.widget.EditText) bindings[1]);
        this.mboundView1.setTag(null);
        this.mboundView2 = ((android.widget.EditText) bindings[2]);
        this.mboundView2.setTag(null);
        this.mboundView4 = ((android.widget.Button) bindings[4]);
        this.mboundView4.setTag(null);
        // These two were found by id, so there is no binding tag to clear.
        this.tvPrivacyPolicy = ((android.widget.TextView) bindings[6]);
        this.tvTermsOfService = ((android.widget.TextView) bindings[5]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. The full-rebind bit 0x40 alone satisfies every mask,
                // and it is the only bit that attaches the three inverse listeners.
                mDirtyFlags = 0x40L;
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
        // Only the vm id is accepted; other ids return false.
        boolean variableSet = true;
        // 49: vm
        if (49 == variableId) {
            setVm((RegisterFragment.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable RegisterFragment.ViewModel Vm) {
        // Moves the property listener from the old model to the new one, or drops it for null, so
        // a replaced model stops flagging this binding.
        updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized(this) {
            // The vm bit 0x1 appears in every read mask, so a new model refreshes every property
            // and the click listener.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }
    @Nullable
    public RegisterFragment.ViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed field; notifications for other slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeVm((RegisterFragment.ViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Each known property sets its own bit, and true makes the base class schedule a rebind. An
     * unlisted property, such as the register listener, flags nothing.
     */
    private boolean onChangeVm(RegisterFragment.ViewModel Vm, int fieldId) {
        // 0: all properties changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // email
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // password
        else if (fieldId == 30) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // marketing
        else if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // emailError
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // passwordError
        else if (fieldId == 31) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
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
            // Snapshot and clear in one locked step, so bits set while this pass runs stay for the
            // next one.
            mDirtyFlags = 0;
        }
        RegisterFragment.ViewModel vm = mVm;
        java.lang.String vmEmail = null;
        java.lang.String vmPassword = null;
        // Defaults to false, so with no model the checkbox is set unchecked.
        boolean vmMarketing = false;
        java.lang.String vmEmailError = null;
        java.lang.String vmPasswordError = null;
        android.view.View.OnClickListener vmRegisterListener = null;

        // 0x7f covers all seven bits. Each inner mask is one property bit plus vm 0x1 and full
        // rebind 0x40: marketing 0x8 gives 0x49, and passwordError 0x20 gives 0x61. A notification
        // for marketing alone re-reads only marketing.
        if ((dirtyFlags & 0x7fL) != 0) {
                if ((dirtyFlags & 0x43L) != 0) {
                        if (vm != null) {
                            // read vm.email
                            vmEmail = vm.getEmail();
                        }
                }
                if ((dirtyFlags & 0x45L) != 0) {
                        if (vm != null) {
                            // read vm.password
                            vmPassword = vm.getPassword();
                        }
                }
                if ((dirtyFlags & 0x49L) != 0) {
                        if (vm != null) {
                            // read vm.marketing
                            vmMarketing = vm.getMarketing();
                        }
                }
                if ((dirtyFlags & 0x51L) != 0) {
                        if (vm != null) {
                            // read vm.emailError
                            vmEmailError = vm.getEmailError();
                        }
                }
                if ((dirtyFlags & 0x61L) != 0) {
                        if (vm != null) {
                            // read vm.passwordError
                            vmPasswordError = vm.getPasswordError();
                        }
                }
                if ((dirtyFlags & 0x41L) != 0) {
                        if (vm != null) {
                            // read vm.registerListener
                            vmRegisterListener = vm.getRegisterListener();
                        }
                }
        }
        // With a null model these writes push null text and an unchecked box.
        if ((dirtyFlags & 0x43L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, vmEmail);
        }
        if ((dirtyFlags & 0x45L) != 0) {
            // TextViewBindingAdapter.setText skips the write when the text is unchanged. A value
            // just written back by the inverse listener therefore does not reset the cursor.
            TextViewBindingAdapter.setText(this.mboundView2, vmPassword);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            // CompoundButtonBindingAdapter.setChecked changes the box only when the state differs.
            // The value just written back by cbMarketingandroidCheckedAttrChanged does not fire it
            // again.
            CompoundButtonBindingAdapter.setChecked(this.cbMarketing, vmMarketing);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            // Error texts go through the shared BindingAdapters helper, each onto its own field.
            BindingAdapters.setErrorMessage(this.mboundView1, vmEmailError);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            BindingAdapters.setErrorMessage(this.mboundView2, vmPasswordError);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            // 0x41: the register listener is re-read only for a new model or a full rebind, since
            // no field id tracks it.
            this.mboundView4.setOnClickListener(vmRegisterListener);
        }
        if ((dirtyFlags & 0x40L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.mboundView1, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mboundView1androidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.mboundView2, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTextAttrChanged);
            // Attached only on a full rebind, so a new vm adds no duplicates. The checkbox gets a
            // null user listener, so check changes go only to the inverse listener.
            CompoundButtonBindingAdapter.setListeners(this.cbMarketing, (android.widget.CompoundButton.OnCheckedChangeListener)null, cbMarketingandroidCheckedAttrChanged);
        }
    }
    @NonNull
    public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentRegisterBinding>inflate(inflater, R.layout.fragment_register, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_register, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentRegisterBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentRegisterBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root without this layout's tag throws before a binding is created.
        if (!"layout/fragment_register_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentRegisterBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): vm
        flag 1 (0x2L): vm.email
        flag 2 (0x4L): vm.password
        flag 3 (0x8L): vm.marketing
        flag 4 (0x10L): vm.emailError
        flag 5 (0x20L): vm.passwordError
        flag 6 (0x40L): full rebind
    flag mapping end*/
}
