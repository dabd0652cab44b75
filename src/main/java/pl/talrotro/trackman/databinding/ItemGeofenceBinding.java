/*
 * Binds a GeofenceVM to a row whose plain View takes the colour swatch as its background and whose
 * TextView shows the name. setGeofence or setVariable stores the geofence and registers this
 * binding as its observer. A new geofence, or a whole-object or swatch change, sets a bit in
 * mDirtyFlags and requests a rebind. executeBindings takes and clears those bits and writes only
 * the views they reach. inflate and bind build an instance from the item_geofence layout.
 */
package pl.talrotro.trackman.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.viewmodels.GeofenceVM;

/**
 * A geofence row: its colour swatch and name.
 */
public class ItemGeofenceBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.view.View mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @Nullable
    private GeofenceVM mGeofence;
    /**
     * Bit set of pending work, read with the flag mapping at the end of the class; -1 marks
     * everything dirty until the constructor's invalidateAll sets the full-rebind bit.
     */
    private long mDirtyFlags = -1;

    public ItemGeofenceBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One observed local field: the geofence, as field 0.
        super(bindingComponent, root, 1);
        // Collects the three bound views, indexes 0 to 2, into the array read below.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = ((android.widget.LinearLayout) bindings[0]);
        this.mboundView0.setTag(null);
        this.mboundView1 = ((android.view.View) bindings[1]);
        this.mboundView1.setTag(null);
        this.mboundView2 = ((android.widget.TextView) bindings[2]);
        this.mboundView2.setTag(null);
        setRootTag(root);
        // The first pass runs with a null geofence, removing the background and clearing the text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 alone passes both masks, so every view is rewritten.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True for any pending bit, including the full-rebind bit from construction.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id other than 12 returns false and leaves the binding unchanged.
        boolean variableSet = true;
        // 12: geofence
        if (12 == variableId) {
            setGeofence((GeofenceVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setGeofence(@Nullable GeofenceVM Geofence) {
        // Makes the geofence observed local field 0, so that its changes reach onFieldChange.
        updateRegistration(0, Geofence);
        this.mGeofence = Geofence;
        synchronized(this) {
            // Bit 0x1 passes both masks, so a new geofence rewrites the swatch and the name.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Nullable
    public GeofenceVM getGeofence() {
        return mGeofence;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the geofence registered in setGeofence, the only observed field.
        switch (localFieldId) {
            case 0 :
                return onChangeGeofence((GeofenceVM) object, fieldId);
        }
        return false;
    }
    /**
     * Any property id other than 0 and 5 returns false and sets no bit; a name change shows only
     * after a whole-object change or a new geofence.
     */
    private boolean onChangeGeofence(GeofenceVM Geofence, int fieldId) {
        // 0: all properties changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // colorSwatch
        else if (fieldId == 5) {
            // Swatch only: 0x2 passes 0x7 but not 0x5, so the next pass sets the background and
            // leaves the text alone.
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the bits in one locked step; later changes set fresh bits for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        GeofenceVM geofence = mGeofence;
        Drawable geofenceColorSwatch = null;
        java.lang.String geofenceName = null;

        // 0x7 matches any bit; 0x5 matches the geofence bit or a full rebind. Example: after
        // setGeofence the flags are 0x1, which passes both masks, so the swatch and the name are
        // read and written.
        if ((dirtyFlags & 0x7L) != 0) {
                if (geofence != null) {
                    // read geofence.colorSwatch
                    geofenceColorSwatch = geofence.getColorSwatch();
                }
                if ((dirtyFlags & 0x5L) != 0) {
                        if (geofence != null) {
                            // read geofence.name
                            geofenceName = geofence.getName();
                        }
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // A null drawable, as with a null geofence, removes the background.
            ViewBindingAdapter.setBackground(this.mboundView1, geofenceColorSwatch);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView2, geofenceName);
        }
    }
    @NonNull
    public static ItemGeofenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemGeofenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ItemGeofenceBinding>inflate(inflater, R.layout.item_geofence, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemGeofenceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemGeofenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attach, then goes through bind and its tag check.
        return bind(inflater.inflate(R.layout.item_geofence, null, false), bindingComponent);
    }
    @NonNull
    public static ItemGeofenceBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemGeofenceBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged by this layout is accepted; any other throws, naming the tag found.
        if (!"layout/item_geofence_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemGeofenceBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): geofence
        flag 1 (0x2L): geofence.colorSwatch
        flag 2 (0x4L): full rebind
    flag mapping end*/
}
