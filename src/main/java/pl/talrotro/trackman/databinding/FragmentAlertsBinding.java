/*
 * Binds the alerts screen layout without any data. It finds the toolbar, clear button, map
 * container, map frame, map-type button, list and empty-list text once and exposes them as public
 * fields for the screen's own code. There is no model and no observed field, so invalidateAll,
 * hasPendingBindings and executeBindings only set and clear a single refresh bit, and no view is
 * ever updated.
 */
package pl.talrotro.trackman.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.talrotro.petio.R;

public class FragmentAlertsBinding extends ViewDataBinding {
    /**
     * There are no included layouts, so mapBindings gets null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Gives each child that has an id a slot from 1 to 7; slot 0 is the root CoordinatorLayout.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final CoordinatorLayout mboundView0;
    @NonNull
    public final TextView alertListEmptyView;
    @NonNull
    public final RelativeLayout alertsMapContainer;
    @NonNull
    public final ImageButton changeMapType;
    @NonNull
    public final ImageButton clearAlerts;
    @NonNull
    public final RecyclerView list;
    @NonNull
    public final FrameLayout map;
    @NonNull
    public final Toolbar toolbar;
    /**
     * Only bit 0x1, the full refresh, is used; -1 marks every bit dirty until the constructor
     * calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.clear_alerts, 2);
        sViewsWithIds.put(pl.talrotro.trackman.R.id.alerts_map_container, 3);
        sViewsWithIds.put(R.id.map, 4);
        sViewsWithIds.put(R.id.change_map_type, 5);
        sViewsWithIds.put(R.id.list, 6);
        sViewsWithIds.put(R.id.alert_list_empty_view, 7);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // All bits are replaced with the refresh bit, and requestRebind then schedules a pass
            // that clears it.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    public FragmentAlertsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed local fields, so onFieldChange never has anything to dispatch.
        super(bindingComponent, root, 0);
        // Eight slots: the root plus the seven views with ids.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.alertListEmptyView = (TextView) bindings[7];
        this.alertsMapContainer = (RelativeLayout) bindings[3];
        this.changeMapType = (ImageButton) bindings[5];
        this.clearAlerts = (ImageButton) bindings[2];
        this.list = (RecyclerView) bindings[6];
        this.map = (FrameLayout) bindings[4];
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        // The root's layout tag is cleared before setRootTag stores the binding on that same view.
        this.mboundView0.setTag(null);
        this.toolbar = (Toolbar) bindings[1];
        this.setRootTag(root);
        // Runs a pass even though it changes no view, so hasPendingBindings returns false once it
        // has run.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Only this binding's own bit is checked, since the layout has no includes.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so no change is ever handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The bits are taken and cleared under the lock; nothing follows because no view
            // depends on data.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    @NonNull
    public static FragmentAlertsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentAlertsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with the given parent and attach flag, so layout parameters come from root.
        return (FragmentAlertsBinding) DataBindingUtil.<FragmentAlertsBinding> inflate(inflater, pl.talrotro.trackman.R.layout.fragment_alerts, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentAlertsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentAlertsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached from any parent, then checks the root's tag and binds it.
        return bind(inflater.inflate(pl.talrotro.trackman.R.layout.fragment_alerts, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentAlertsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentAlertsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry the fragment_alerts layout tag; any other view is refused with a
        // RuntimeException.
        if (!"layout/fragment_alerts_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAlertsBinding(bindingComponent, view);
    }
}
