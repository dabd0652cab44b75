/*
 * Binds a DeviceModelVM to a row that shows an icon and a name. Unlike the device bindings, it
 * observes nothing: the constructor passes zero observable slots and onFieldChange always returns
 * false. Views therefore change only after setModel or invalidateAll set a dirty bit and a rebind
 * runs executeBindings, which reads and clears the bits and then pushes the model's name and icon
 * into the two views.
 */
package pl.talrotro.trackman.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.viewmodels.DeviceModelVM;

public class ItemDeviceModelBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout root;
    @NonNull
    private final android.widget.ImageView icon;
    @NonNull
    private final android.widget.TextView nameView;
    // variables
    @Nullable
    private DeviceModelVM mModel;
    // Holder For Variable Invalidations
    private long mDirtyFlags = -1;

    public ItemDeviceModelBinding(
        @NonNull android.databinding.DataBindingComponent bindingComponent,
        @NonNull android.view.View root_
    ) {
        // Zero observable slots; setModel stores the model without registering it.
        super(bindingComponent, root_, 0);
        // Three slots, all of them tagged views, since there are no includes and no views found
        // only by id.
        final Object[] bindings = mapBindings(bindingComponent, root_, 3, sIncludes, sViewsWithIds);
        this.root = (android.widget.LinearLayout) bindings[0];
        this.root.setTag(null);
        this.icon = (android.widget.ImageView) bindings[1];
        this.icon.setTag(null);
        this.nameView = (android.widget.TextView) bindings[2];
        this.nameView.setTag(null);
        setRootTag(root_);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the full-refresh bit and 0x1 the model-changed bit; the 0x3 mask in
                // executeBindings treats them alike, so either one rewrites both views.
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
        // Only variable id 24, the id that setModel announces, is accepted; any other id returns
        // false and a value that is not a DeviceModelVM throws ClassCastException.
        if (24 == variableId) {
            setModel((DeviceModelVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable DeviceModelVM Model) {
        // Changes made inside the model after this call are not tracked; calling setModel again or
        // invalidateAll is what shows them.
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    @Nullable
    public DeviceModelVM getModel() {
        return mModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No slot is ever registered, so there is nothing to handle and no rebind is requested.
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock keeps a setModel call that arrives during the
            // pass from being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelName = null;
        pl.talrotro.trackman.viewmodels.DeviceModelVM model = mModel;
        android.graphics.drawable.Drawable modelIcon = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // A null model leaves both values null, so the icon is cleared and the name shows
                // empty text.
                if (model != null) {
                    // read model.name
                    modelName = model.getName();
                    // read model.icon
                    modelIcon = model.getIcon();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.icon, modelIcon);
            TextViewBindingAdapter.setText(this.nameView, modelName);
        }
    }

    @NonNull
    public static ItemDeviceModelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemDeviceModelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent, @Nullable DataBindingComponent bindingComponent) {
        return (ItemDeviceModelBinding) DataBindingUtil.inflate(inflater, R.layout.item_device_model, parent,
                attachToParent, bindingComponent);
    }

    @NonNull
    public static ItemDeviceModelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemDeviceModelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, so the caller must attach the returned root
        // view.
        return bind(inflater.inflate(R.layout.item_device_model, null, false), bindingComponent);
    }

    @NonNull
    public static ItemDeviceModelBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemDeviceModelBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view whose root tag does not name item_device_model throws RuntimeException before any
        // mapping is done.
        if (!"layout/item_device_model_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemDeviceModelBinding(bindingComponent, view);
    }
}
