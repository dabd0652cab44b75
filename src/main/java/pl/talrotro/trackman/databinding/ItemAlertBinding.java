/*
 * Shows one alert as a list row: it copies an IEventVM's icon, time text, time font size and extra
 * info into the row's views, and paints the row background with one of two colors depending on
 * whether the alert is selected. Pending work is kept as bits in mDirtyFlags: setAlert adds bit 1
 * and invalidateAll sets bit 2. executeBindings takes and clears those bits under a lock, then
 * pushes every value to the views whenever either bit was set. The static inflate and bind methods
 * create the binding, and bind accepts only a root view tagged as this row layout.
 */
package pl.talrotro.trackman.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.viewmodels.IEventVM;

public class ItemAlertBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    public final TextView tvAdditionalInfo;
    @Nullable
    private IEventVM mAlert;
    @NonNull
    public final ImageView ivAlertIcon;
    /**
     * Bit 1 means the alert was replaced and bit 2 means a full refresh; the constructor sets it
     * to -1 (all bits) before invalidateAll narrows it to 2.
     */
    private long mDirtyFlags;

    public ItemAlertBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        mDirtyFlags = -1;
        // Collects four views by index: 0 is the root RelativeLayout, 1 the icon, 2 the additional
        // info text and 3 the time text.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.ivAlertIcon = (ImageView) bindings[1];
        // Clearing each tag leaves the view's tag free for other code once the views have been
        // mapped.
        this.ivAlertIcon.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.tvAdditionalInfo = (TextView) bindings[2];
        this.tvAdditionalInfo.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // This assigns instead of OR-ing, so a pending bit 1 is dropped, but executeBindings
            // tests mask 3, so the refresh still covers everything.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            boolean pending = false;
            if (this.mDirtyFlags != 0) {
                pending = true;
            }
            return pending;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // 1 is the id of the alert variable; any other id returns false so the caller knows
            // this binding did not take the value.
            case 1:
                setAlert((IEventVM) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setAlert(@Nullable IEventVM Alert) {
        this.mAlert = Alert;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        // Tells observers of the binding itself that variable 1 changed, and then schedules a
        // rebind.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public IEventVM getAlert() {
        return this.mAlert;
    }

    protected void executeBindings() {
        long dirtyFlags;
        IEventVM alert;
        int alertIsSelectedInt0Color1Color;
        String alertTime = null;
        boolean alertIsSelected = false;
        int backgroundColorRes = 0;
        String alertAdditionalInfo = null;
        Drawable alertIcon = null;
        float alertTimeFontSize = 0.0f;
        // Taking the flags and clearing them in one locked step means a setAlert that runs during
        // binding sets a fresh bit and schedules another pass, so it is never lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        alert = this.mAlert;
        if ((dirtyFlags & 3) != 0) {
            // With a null alert the texts and icon stay null, the font size stays 0 and selected
            // stays false, so the row gets the itemBackground color.
            if (alert != null) {
                alertTime = alert.getTime();
                alertIsSelected = alert.isSelected();
                alertAdditionalInfo = alert.getAdditionalInfo();
                alertIcon = alert.getIcon();
                alertTimeFontSize = alert.getTimeFontSize();
            }
            // Bits 8 and 4 are set only on the local copy to record which color branch was taken;
            // nothing below reads them.
            if ((dirtyFlags & 3) != 0) {
                if (alertIsSelected) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }
            if (alertIsSelected) {
                backgroundColorRes = R.color.selectedItemBackground;
            } else {
                backgroundColorRes = R.color.itemBackground;
            }
            // The color resource is resolved through the root view, so with selected true the
            // background becomes the int value of selectedItemBackground.
            alertIsSelectedInt0Color1Color = getColorFromResource(this.mboundView0, backgroundColorRes);
        } else {
            // This 0 is never applied, because the view updates below run only when bit 1 or 2 was
            // set.
            alertIsSelectedInt0Color1Color = 0;
        }
        if ((dirtyFlags & 3) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.ivAlertIcon, alertIcon);
            // The color int is wrapped in a drawable, because a view background needs a Drawable.
            ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(alertIsSelectedInt0Color1Color));
            TextViewBindingAdapter.setText(this.mboundView3, alertTime);
            // The adapter applies this float as a size in pixels, so a null alert sets the text
            // size to 0.
            TextViewBindingAdapter.setTextSize(this.mboundView3, alertTimeFontSize);
            TextViewBindingAdapter.setText(this.tvAdditionalInfo, alertAdditionalInfo);
        }
    }

    @NonNull
    public static ItemAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil looks up the binding class for item_alert and may attach the row to root
        // if attachToRoot is true.
        return (ItemAlertBinding) DataBindingUtil.inflate(inflater, R.layout.item_alert, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemAlertBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, then goes through bind so the root tag is checked.
        return bind(inflater.inflate(R.layout.item_alert, null, false), bindingComponent);
    }

    @NonNull
    public static ItemAlertBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemAlertBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged "layout/item_alert_0" is accepted; any other view throws, and the
        // message includes the tag that was found.
        if ("layout/item_alert_0".equals(view.getTag())) {
            return new ItemAlertBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers no observed fields, so there is never a field change to react
        // to.
        return false;
    }
}
