/*
 * Binds the login layout to LoginFragment.ViewModel. The two EditTexts show the email and password
 * and write edits back, each also gets its error text through BindingAdapters.setErrorMessage, and
 * the button gets the model's click listener. setVm registers the model as observable local field
 * 0, so its property notifications arrive in onFieldChange. There each known property is mapped to
 * its own dirty bit. executeBindings then reads only the properties whose bit, or the vm or
 * full-rebind bit, is set, and pushes them into the matching views. Edits return through two
 * inverse listeners, attached on a full pass.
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

import pl.talrotro.androidcommons.utils.BindingAdapters;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.fragments.LoginFragment;

/**
 * The login form: email and password two-way bound to the view model, each showing its
 * validation error, and the login button's click listener.
 */
public class FragmentLoginBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The demo button has no bound expression, so it is found by its view id and placed at
        // index 4, after the four tagged views 0 to 3.
        sViewsWithIds.put(R.id.btn_demo, 4);
    }

    @NonNull
    public final android.widget.Button btnDemo;
    @NonNull
    public final android.widget.EditText etLoginPassword;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.EditText mboundView1;
    @NonNull
    private final android.widget.Button mboundView3;
    @Nullable
    private LoginFragment.ViewModel mVm;
    /**
     * Copies the email field's text into the model on every edit. With no model set, the edit
     * stays only in the view.
     */
    private InverseBindingListener mboundView1androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vm.email
            //         is vm.setEmail((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView1);
            boolean vmJavaLangObjectNull = false;
            LoginFragment.ViewModel vm = mVm;
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {
                vm.setEmail(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * The same write-back for the password field, read from etLoginPassword.
     */
    private InverseBindingListener etLoginPasswordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vm.password
            //         is vm.setPassword((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etLoginPassword);
            boolean vmJavaLangObjectNull = false;
            LoginFragment.ViewModel vm = mVm;
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {
                vm.setPassword(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Bits follow the flag mapping at the end of the class. The constructor's invalidateAll
     * replaces the -1 start value with 0x20.
     */
    private long mDirtyFlags = -1;

    public FragmentLoginBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 reserves one observed local field: slot 0, where setVm registers the model.
        super(bindingComponent, root, 1);
        // Five slots: the root 0, email 1, password 2 and button 3, all tagged, plus the demo
        // button found by id at 4.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        // btnDemo is not given setTag(null), because it was found by id and not by a binding tag.
        this.btnDemo = ((android.widget.Button) bindings[4]);
        this.etLoginPassword = ((android.widget.EditText) bindings[2]);
        this.etLoginPassword.setTag(null);
        this.mboundView0 = ((android.widget.LinearLayout) bindings[0]);
        this.mboundView0.setTag(null);
        this.mboundView1 = ((android.widget.EditText) bindings[1]);
        this.mboundView1.setTag(null);
        this.mboundView3 = ((android.widget.Button) bindings[3]);
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The full-rebind bit 0x20 alone satisfies every mask in executeBindings. It is
                // also the only bit that attaches the text watchers.
                mDirtyFlags = 0x20L;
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
        // Only the vm id is accepted; every other id returns false and changes nothing.
        boolean variableSet = true;
        // 49: vm
        if (49 == variableId) {
            setVm((LoginFragment.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable LoginFragment.ViewModel Vm) {
        // Moves the change listener from the previous model to this one, or simply drops it when
        // Vm is null. A replaced model therefore no longer flags this binding.
        updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized(this) {
            // The vm bit 0x1 is part of every read mask, so a new model refreshes all bound
            // properties and the click listener.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }
    @Nullable
    public LoginFragment.ViewModel getVm() {
        return mVm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed field; a notification for any other slot is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeVm((LoginFragment.ViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Returning true makes the base class schedule a rebind. A notification for a property not
     * listed here, such as the login listener, returns false and flags nothing, so the listener is
     * re-read only when the vm or full-rebind bit is set.
     */
    private boolean onChangeVm(LoginFragment.ViewModel Vm, int fieldId) {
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
        // emailError
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // passwordError
        else if (fieldId == 31) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so notifications arriving during the pass keep
            // their bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read after taking the lock. setVm assigns mVm before it sets the bit under the same
        // lock, so a flagged vm is already visible here.
        LoginFragment.ViewModel vm = mVm;
        java.lang.String vmEmail = null;
        java.lang.String vmPassword = null;
        java.lang.String vmEmailError = null;
        java.lang.String vmPasswordError = null;
        android.view.View.OnClickListener vmLoginListener = null;

        // 0x3f covers all six bits. Each inner mask is one property bit plus vm 0x1 and full
        // rebind 0x20: email 0x2 gives 0x23, and passwordError 0x10 gives 0x31. A notification for
        // emailError alone (0x8) therefore re-reads and rewrites only emailError.
        if ((dirtyFlags & 0x3fL) != 0) {
                if ((dirtyFlags & 0x23L) != 0) {
                        // With no model the locals stay null, and null is what gets pushed to the
                        // views.
                        if (vm != null) {
                            // read vm.email
                            vmEmail = vm.getEmail();
                        }
                }
                if ((dirtyFlags & 0x25L) != 0) {
                        if (vm != null) {
                            // read vm.password
                            vmPassword = vm.getPassword();
                        }
                }
                if ((dirtyFlags & 0x29L) != 0) {
                        if (vm != null) {
                            // read vm.emailError
                            vmEmailError = vm.getEmailError();
                        }
                }
                if ((dirtyFlags & 0x31L) != 0) {
                        if (vm != null) {
                            // read vm.passwordError
                            vmPasswordError = vm.getPasswordError();
                        }
                }
                if ((dirtyFlags & 0x21L) != 0) {
                        if (vm != null) {
                            // read vm.loginListener
                            vmLoginListener = vm.getLoginListener();
                        }
                }
        }
        // Writing text can trigger the inverse listener and a model notification for the same
        // value. TextViewBindingAdapter.setText leaves the view untouched when the text has not
        // changed, which keeps the cursor and ends that cycle.
        if ((dirtyFlags & 0x23L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, vmEmail);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            TextViewBindingAdapter.setText(this.etLoginPassword, vmPassword);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            // Error texts go through the shared BindingAdapters helper: email errors to the email
            // field, password errors to etLoginPassword.
            BindingAdapters.setErrorMessage(this.mboundView1, vmEmailError);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            BindingAdapters.setErrorMessage(this.etLoginPassword, vmPasswordError);
        }
        // 0x21: only a new model or a full rebind reassigns the click listener.
        if ((dirtyFlags & 0x21L) != 0) {
            this.mboundView3.setOnClickListener(vmLoginListener);
        }
        // Attached only on the full-rebind bit, so setting another vm never stacks a second
        // watcher. Each listener looks up mVm when it fires.
        if ((dirtyFlags & 0x20L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.mboundView1, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, mboundView1androidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.etLoginPassword, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, etLoginPasswordandroidTextAttrChanged);
        }
    }
    @NonNull
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentLoginBinding>inflate(inflater, R.layout.fragment_login, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_login, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentLoginBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentLoginBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root without this layout's tag throws before a binding is created.
        if (!"layout/fragment_login_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentLoginBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): vm
        flag 1 (0x2L): vm.email
        flag 2 (0x4L): vm.password
        flag 3 (0x8L): vm.emailError
        flag 4 (0x10L): vm.passwordError
        flag 5 (0x20L): full rebind
    flag mapping end*/
}
