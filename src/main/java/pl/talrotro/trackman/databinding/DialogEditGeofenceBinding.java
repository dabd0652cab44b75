/*
 * Binds an edit-geofence dialog layout to a GeofenceVM view model and three click listeners,
 * keeping the views in sync through a bitmask of dirty flags. Setters and change callbacks from
 * the view model only set bits and ask for a rebind. executeBindings later takes a snapshot of the
 * bits, clears them, and refreshes only the views whose bits are set. Two inverse listeners push
 * text typed into the name and description fields back into the view model. All reads and writes
 * of the flag mask happen inside synchronized(this).
 */
package pl.talrotro.trackman.databinding;

import android.content.res.Resources;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged;
import android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged;
import android.databinding.adapters.TextViewBindingAdapter.OnTextChanged;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;

import pl.talrotro.petio.R;
import pl.talrotro.trackman.viewmodels.GeofenceVM;

/**
 * One binding per inflated dialog_edit_geofence layout, built through the static inflate or bind
 * factories.
 */
public class DialogEditGeofenceBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the one view found by resource id rather than by binding tag to its slot (6) in the
     * bindings array.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @Nullable
    private GeofenceVM mGeofence;
    @Nullable
    private OnClickListener mDrawGeofenceListener;
    @Nullable
    private OnClickListener mSelectColorListener;
    @Nullable
    private OnClickListener mSelectDevicesListener;
    /**
     * Runs when the user edits the name EditText: it copies the current text into the view model.
     * While no geofence is set, the edit is dropped.
     */
    private InverseBindingListener mboundView1androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String textViewStringGet = TextViewBindingAdapter.getTextString(DialogEditGeofenceBinding.this.mboundView1);
            GeofenceVM geofence = DialogEditGeofenceBinding.this.mGeofence;
            boolean geofenceNotNull = geofence != null;
            if(geofenceNotNull) {
                geofence.setName(textViewStringGet);
            }

        }

    };
    /**
     * Same two-way path as the name field, but for the description EditText and setDescription.
     */
    private InverseBindingListener mboundView4androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String textViewStringGet = TextViewBindingAdapter.getTextString(DialogEditGeofenceBinding.this.mboundView4);
            GeofenceVM geofence = DialogEditGeofenceBinding.this.mGeofence;
            boolean geofenceNotNull = geofence != null;
            if(geofenceNotNull) {
                geofence.setDescription(textViewStringGet);
            }

        }

    };
    /**
     * Dirty bits: 1 means the geofence was replaced or reported all fields changed, 2/4/8 mean the
     * points, color or devices listener changed, 16/32/64 mean the view model reported field
     * 5/7/43, and 128 means a full rebind. The 256/512 bits exist only on a local copy inside
     * executeBindings.
     */
    private long mDirtyFlags;
    @NonNull
    public final Button btnGeofencesDevicesChoose;
    @NonNull
    public final Button btnGeofencesPointsChoose;
    /**
     * Private views with no id of their own are found by their binding tags: the root table, name
     * field, color swatch view and description field.
     */
    @NonNull
    private final TableLayout mboundView0;
    @NonNull
    private final EditText mboundView1;
    @NonNull
    private final View mboundView2;
    @NonNull
    private final EditText mboundView4;
    @NonNull
    public final TextInputLayout tilGeofenceName;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.til_geofence_name, 6);
    }

    public DialogEditGeofenceBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the number of observable local fields, here only the geofence, tracked as local
        // field 0.
        super(bindingComponent, root, 1);
        this.mDirtyFlags = -1L;
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.btnGeofencesDevicesChoose = (Button)bindings[3];
        // Clearing each tag removes the binding marker that mapBindings used to locate the view.
        // tilGeofenceName has no such tag because it is found by id.
        this.btnGeofencesDevicesChoose.setTag(null);
        this.btnGeofencesPointsChoose = (Button)bindings[5];
        this.btnGeofencesPointsChoose.setTag(null);
        this.mboundView0 = (TableLayout)bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (EditText)bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (View)bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (EditText)bindings[4];
        this.mboundView4.setTag(null);
        this.tilGeofenceName = (TextInputLayout)bindings[6];
        this.setRootTag(root);
        // Sets only bit 128, so the first executeBindings pass refreshes every view and installs
        // the text watchers.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 128L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means some view may still show stale data.
            if(this.mDirtyFlags != 0L) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ids 12, 8, 37 and 39 are the same ids the matching setters pass to
        // notifyPropertyChanged. Any other id returns false so the caller knows the variable is
        // not part of this layout.
        if(12 == variableId) {
            this.setGeofence((GeofenceVM)variable);
        } else if(8 == variableId) {
            this.setDrawGeofenceListener((OnClickListener)variable);
        } else if(37 == variableId) {
            this.setSelectColorListener((OnClickListener)variable);
        } else {
            if(39 != variableId) {
                return false;
            }

            this.setSelectDevicesListener((OnClickListener)variable);
        }

        return true;
    }

    public void setGeofence(@Nullable GeofenceVM Geofence) {
        // Moves the change listener from the old observable to the new one, so later changes of
        // the new geofence arrive at onFieldChange as local field 0.
        this.updateRegistration(0, Geofence);
        this.mGeofence = Geofence;
        synchronized(this) {
            // Bit 1 is included in every view-model mask (129, 145, 161, 193), so replacing the
            // geofence refreshes every value it supplies.
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Nullable
    public GeofenceVM getGeofence() {
        return this.mGeofence;
    }

    public void setDrawGeofenceListener(@Nullable OnClickListener DrawGeofenceListener) {
        this.mDrawGeofenceListener = DrawGeofenceListener;
        synchronized(this) {
            this.mDirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Nullable
    public OnClickListener getDrawGeofenceListener() {
        return this.mDrawGeofenceListener;
    }

    public void setSelectColorListener(@Nullable OnClickListener SelectColorListener) {
        this.mSelectColorListener = SelectColorListener;
        synchronized(this) {
            this.mDirtyFlags |= 4L;
        }

        this.notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Nullable
    public OnClickListener getSelectColorListener() {
        return this.mSelectColorListener;
    }

    public void setSelectDevicesListener(@Nullable OnClickListener SelectDevicesListener) {
        this.mSelectDevicesListener = SelectDevicesListener;
        synchronized(this) {
            this.mDirtyFlags |= 8L;
        }

        this.notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Nullable
    public OnClickListener getSelectDevicesListener() {
        return this.mSelectDevicesListener;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only the geofence is observed, so any other local field id is not handled and reports no
        // change.
        switch(localFieldId) {
            case 0:
                return this.onChangeGeofence((GeofenceVM)object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeGeofence(GeofenceVM Geofence, int fieldId) {
        // Field 0 means all properties changed and maps to bit 1. Each specific field maps to one
        // bit, which refreshes only the views that depend on it. Any other field id returns false
        // and schedules nothing.
        if(fieldId == 0) {
            synchronized(this) {
                this.mDirtyFlags |= 1L;
            }

            return true;
        } else if(fieldId == 5) {
            synchronized(this) {
                this.mDirtyFlags |= 16L;
            }

            return true;
        } else if(fieldId == 7) {
            synchronized(this) {
                this.mDirtyFlags |= 32L;
            }

            return true;
        } else if(fieldId == 43) {
            synchronized(this) {
                this.mDirtyFlags |= 64L;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        long localDirtyFlags;
        // Takes the bits and clears them in one locked step. A change that arrives during the rest
        // of this method sets fresh bits and gets its own later pass instead of being lost.
        synchronized(this) {
            localDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        GeofenceVM geofence = this.mGeofence;
        OnClickListener drawGeofenceListener = this.mDrawGeofenceListener;
        OnClickListener selectColorListener = this.mSelectColorListener;
        OnClickListener selectDevicesListener = this.mSelectDevicesListener;
        String geofenceName = null;
        Drawable geofenceColorSwatch = null;
        String geofencePointsBtnText = null;
        String geofenceDevicesBtnText = null;
        boolean geofenceShapeAssigned = false;
        String geofenceDescription = null;
        // 241 is 1|16|32|64|128, meaning every bit that calls for a value from the view model.
        if((localDirtyFlags & 241L) != 0L) {
            // 193 covers bits 1, 64 and 128. Example: after field 43 reports a change, the flags
            // are 64, 64 & 193 is 64, so the points button label is chosen again from
            // isShapeAssigned.
            if((localDirtyFlags & 193L) != 0L) {
                // With no geofence, shapeAssigned stays false and the button shows the choose
                // text.
                if(geofence != null) {
                    geofenceShapeAssigned = geofence.isShapeAssigned();
                }

                if(geofenceShapeAssigned) {
                    localDirtyFlags |= 512L;
                } else {
                    localDirtyFlags |= 256L;
                }

                Resources resources = this.btnGeofencesPointsChoose.getResources();
                int pointsBtnTextId;
                if(geofenceShapeAssigned) {
                    pointsBtnTextId = pl.talrotro.trackman.R.string.btn_geofences_points_change;
                } else {
                    pointsBtnTextId = pl.talrotro.trackman.R.string.btn_geofences_points_choose;
                }
                geofencePointsBtnText = resources.getString(pointsBtnTextId);
            }

            // Example: after field 5 reports a change, the flags are 16. 16 & 145 is nonzero, but
            // 16 & 193, 16 & 129 and 16 & 161 are all 0, so only the swatch is fetched and only
            // the background is reset.
            if((localDirtyFlags & 145L) != 0L && geofence != null) {
                geofenceColorSwatch = geofence.getColorSwatch();
            }

            // Name and description have no field bit of their own. They are refreshed only when
            // the geofence is replaced, when field 0 is reported, or on a full rebind.
            if((localDirtyFlags & 129L) != 0L && geofence != null) {
                geofenceName = geofence.getName();
                geofenceDescription = geofence.getDescription();
            }

            if((localDirtyFlags & 161L) != 0L && geofence != null) {
                geofenceDevicesBtnText = geofence.getDevicesBtnText();
            }
        }

        // Listener bits are tested apart from the view-model block, so setting a listener never
        // calls into the geofence.
        if((localDirtyFlags & 136L) != 0L) {
            this.btnGeofencesDevicesChoose.setOnClickListener(selectDevicesListener);
        }

        if((localDirtyFlags & 161L) != 0L) {
            TextViewBindingAdapter.setText(this.btnGeofencesDevicesChoose, geofenceDevicesBtnText);
        }

        if((localDirtyFlags & 130L) != 0L) {
            this.btnGeofencesPointsChoose.setOnClickListener(drawGeofenceListener);
        }

        // A null geofence still reaches this point with the choose label chosen above. In
        // contrast, name, description, swatch and device text are passed on as null.
        if((localDirtyFlags & 193L) != 0L) {
            TextViewBindingAdapter.setText(this.btnGeofencesPointsChoose, geofencePointsBtnText);
        }

        if((localDirtyFlags & 129L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView1, geofenceName);
            TextViewBindingAdapter.setText(this.mboundView4, geofenceDescription);
        }

        // Bit 128 is set only by invalidateAll, so the watchers are installed on a full rebind,
        // not on every change.
        if((localDirtyFlags & 128L) != 0L) {
            TextViewBindingAdapter.setTextWatcher(this.mboundView1, (BeforeTextChanged)null, (OnTextChanged)null, (AfterTextChanged)null, this.mboundView1androidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.mboundView4, (BeforeTextChanged)null, (OnTextChanged)null, (AfterTextChanged)null, this.mboundView4androidTextAttrChanged);
        }

        if((localDirtyFlags & 132L) != 0L) {
            this.mboundView2.setOnClickListener(selectColorListener);
        }

        if((localDirtyFlags & 145L) != 0L) {
            // The swatch view shows the geofence color as its background, and clicking it runs
            // selectColorListener.
            ViewBindingAdapter.setBackground(this.mboundView2, geofenceColorSwatch);
        }

    }

    @NonNull
    public static DialogEditGeofenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent. DataBindingUtil inflates the layout and returns
        // the binding created for it.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogEditGeofenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (DialogEditGeofenceBinding)DataBindingUtil.inflate(inflater, pl.talrotro.trackman.R.layout.dialog_edit_geofence, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static DialogEditGeofenceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogEditGeofenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and then binds, so the view must carry the layout tag that
        // bind checks.
        return bind(inflater.inflate(pl.talrotro.trackman.R.layout.dialog_edit_geofence, null, false), bindingComponent);
    }

    @NonNull
    public static DialogEditGeofenceBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogEditGeofenceBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root view tagged "layout/dialog_edit_geofence_0" is accepted. Any other view,
        // including one with a null tag, throws RuntimeException.
        if(!("layout/dialog_edit_geofence_0".equals(view.getTag()))) {
            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        } else {
            return new DialogEditGeofenceBinding(bindingComponent, view);
        }
    }
}
