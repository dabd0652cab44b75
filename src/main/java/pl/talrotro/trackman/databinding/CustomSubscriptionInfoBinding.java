/*
 * Binds a layout made of a frame, an image view and a text view: an int is shown as decimal text
 * and a drawable is set as the image. Each setter stores its value, sets a bit in mDirtyFlags and
 * asks for a rebind. executeBindings later takes and clears those bits and writes only the flagged
 * values into the views. bind accepts a root only if it carries this layout's tag, and the
 * constructor starts with a full rebind.
 */
package pl.talrotro.trackman.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.trackman.R;

/**
 * Shows a number over an icon; included twice in the device details layouts (subscription days
 * left and history length). Both variables are plain values, nothing is observed.
 */
public class CustomSubscriptionInfoBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    public final android.widget.ImageView image;
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView2;
    private int mValue;
    @Nullable
    private Drawable mBackground;
    /**
     * Bits follow the flag mapping at the end of the class. The -1 start value is replaced by the
     * full-rebind bit alone when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1;

    public CustomSubscriptionInfoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Collects the three tagged views into an array indexed by binding index: 0 is the frame,
        // 1 the image and 2 the text. No view is looked up by id and nothing is included, hence
        // the two null tables.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.image = ((android.widget.ImageView) bindings[1]);
        // Clears the binding tag the view was matched by, as is also done for the other two views.
        this.image.setTag(null);
        this.mboundView0 = ((android.widget.FrameLayout) bindings[0]);
        this.mboundView0.setTag(null);
        this.mboundView2 = ((android.widget.TextView) bindings[2]);
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Schedules the first pass so both views are filled even if no setter is ever called:
        // value 0 shows as "0", and the null drawable is handed to the image view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs the pending bits. The full-rebind bit 0x4 on its own
                // satisfies both masks in executeBindings.
                mDirtyFlags = 0x4L;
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
        // Any id this layout does not declare returns false, telling the caller the variable was
        // ignored. A null passed for the value id throws NullPointerException when the Integer is
        // unboxed to int.
        boolean variableSet = true;
        // 48: value
        if (48 == variableId) {
            setValue((Integer) variable);
        }
        // 3: background
        else if (3 == variableId) {
            setBackground((Drawable) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setValue(int Value) {
        this.mValue = Value;
        // Dirty bits are touched only under this lock, because setters may run on a different
        // thread than the rebind pass that reads and clears them.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding object itself that its value variable changed;
        // refreshing the views is left to the rebind.
        notifyPropertyChanged(48);
        super.requestRebind();
    }
    public int getValue() {
        return mValue;
    }
    public void setBackground(@Nullable Drawable Background) {
        this.mBackground = Background;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Nullable
    public Drawable getBackground() {
        return mBackground;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes the bits and clears them in one locked step. A setter that runs during the
            // pass therefore leaves its bit for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int value = mValue;
        Drawable background = mBackground;
        java.lang.String stringValueOfValue = null;

        // 0x5 is the value bit 0x1 plus the full-rebind bit 0x4. After setBackground alone (0x2)
        // the text is neither converted nor rewritten.
        if ((dirtyFlags & 0x5L) != 0) {
                // read String.valueOf(value)
                stringValueOfValue = java.lang.String.valueOf(value);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // The drawable becomes the image view's image, not the frame's background. 0x6 is the
            // background bit 0x2 plus the full-rebind bit 0x4.
            ImageViewBindingAdapter.setImageDrawable(this.image, background);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView2, stringValueOfValue);
        }
    }
    @NonNull
    public static CustomSubscriptionInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomSubscriptionInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<CustomSubscriptionInfoBinding>inflate(inflater, R.layout.custom_subscription_info, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CustomSubscriptionInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomSubscriptionInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.custom_subscription_info, null, false), bindingComponent);
    }
    @NonNull
    public static CustomSubscriptionInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomSubscriptionInfoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's tag is accepted. Any other view, including one with
        // no tag, throws before a binding is created.
        if (!"layout/custom_subscription_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CustomSubscriptionInfoBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): value
        flag 1 (0x2L): background
        flag 2 (0x4L): full rebind
    flag mapping end*/
}
