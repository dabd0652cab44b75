package pl.talrotro.androidcommons.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.SeekBarBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.androidcommons.R;
import pl.talrotro.androidcommons.views.LabeledSeekBar;

/**
 * The inside of LabeledSeekBar: the value, its label (hidden while a min or max text stands for
 * the value) and the seek bar, whose position is two-way bound to the binder's step index.
 */
public class CustomLabeledSeekbarBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.SeekBar mboundView3;
    @Nullable
    private LabeledSeekBar.Binder mBinder;
    private InverseBindingListener mboundView3androidProgressAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of binder.sbProgress
            //         is binder.setSbProgress((int) callbackArg_0)
            int callbackArg_0 = mboundView3.getProgress();
            boolean binderJavaLangObjectNull = false;
            LabeledSeekBar.Binder binder = mBinder;
            binderJavaLangObjectNull = (binder) != (null);
            if (binderJavaLangObjectNull) {
                binder.setSbProgress(((int) (callbackArg_0)));
            }
        }
    };
    private long mDirtyFlags = -1;

    public CustomLabeledSeekbarBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = ((android.widget.LinearLayout) bindings[0]);
        this.mboundView0.setTag(null);
        this.mboundView1 = ((android.widget.TextView) bindings[1]);
        this.mboundView1.setTag(null);
        this.mboundView2 = ((android.widget.TextView) bindings[2]);
        this.mboundView2.setTag(null);
        this.mboundView3 = ((android.widget.SeekBar) bindings[3]);
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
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
        // 4: binder
        if (4 == variableId) {
            setBinder((LabeledSeekBar.Binder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBinder(@Nullable LabeledSeekBar.Binder Binder) {
        updateRegistration(0, Binder);
        this.mBinder = Binder;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Nullable
    public LabeledSeekBar.Binder getBinder() {
        return mBinder;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBinder((LabeledSeekBar.Binder) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBinder(LabeledSeekBar.Binder Binder, int fieldId) {
        // 0: all properties changed (min or max)
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // text
        else if (fieldId == 46) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // labelVisibility
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // sbProgress
        else if (fieldId == 35) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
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
            mDirtyFlags = 0;
        }
        LabeledSeekBar.Binder binder = mBinder;
        java.lang.CharSequence binderLabelText = null;
        int binderLabelColor = 0;
        float binderTextSize = 0f;
        int binderSbMax = 0;
        java.lang.CharSequence binderText = null;
        int binderLabelVisibility = 0;
        int binderSbProgress = 0;

        if ((dirtyFlags & 0x1fL) != 0) {
                if ((dirtyFlags & 0x11L) != 0) {
                        if (binder != null) {
                            // read binder.labelText
                            binderLabelText = binder.getLabelText();
                            // read binder.labelColor
                            binderLabelColor = binder.getLabelColor();
                            // read binder.textSize
                            binderTextSize = binder.getTextSize();
                            // read binder.sbMax
                            binderSbMax = binder.getSbMax();
                        }
                }
                if ((dirtyFlags & 0x13L) != 0) {
                        if (binder != null) {
                            // read binder.text
                            binderText = binder.getText();
                        }
                }
                if ((dirtyFlags & 0x15L) != 0) {
                        if (binder != null) {
                            // read binder.labelVisibility
                            binderLabelVisibility = binder.getLabelVisibility();
                        }
                }
                if ((dirtyFlags & 0x19L) != 0) {
                        if (binder != null) {
                            // read binder.sbProgress
                            binderSbProgress = binder.getSbProgress();
                        }
                }
        }
        // The seek bar's range is set before its position, so the position is not cut to the old
        // range.
        if ((dirtyFlags & 0x11L) != 0) {
            this.mboundView1.setTextColor(binderLabelColor);
            TextViewBindingAdapter.setTextSize(this.mboundView1, binderTextSize);
            TextViewBindingAdapter.setText(this.mboundView2, binderLabelText);
            this.mboundView2.setTextColor(binderLabelColor);
            TextViewBindingAdapter.setTextSize(this.mboundView2, binderTextSize);
            this.mboundView3.setMax(binderSbMax);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, binderText);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            this.mboundView2.setVisibility(binderLabelVisibility);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            SeekBarBindingAdapter.setProgress(this.mboundView3, binderSbProgress);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.mboundView3, (SeekBarBindingAdapter.OnStartTrackingTouch)null, (SeekBarBindingAdapter.OnStopTrackingTouch)null, (SeekBarBindingAdapter.OnProgressChanged)null, mboundView3androidProgressAttrChanged);
        }
    }
    @NonNull
    public static CustomLabeledSeekbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomLabeledSeekbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<CustomLabeledSeekbarBinding>inflate(inflater, R.layout.custom_labeled_seekbar, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CustomLabeledSeekbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomLabeledSeekbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.custom_labeled_seekbar, null, false), bindingComponent);
    }
    @NonNull
    public static CustomLabeledSeekbarBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static CustomLabeledSeekbarBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/custom_labeled_seekbar_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CustomLabeledSeekbarBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): binder
        flag 1 (0x2L): binder.text
        flag 2 (0x4L): binder.labelVisibility
        flag 3 (0x8L): binder.sbProgress
        flag 4 (0x10L): full rebind
    flag mapping end*/
}
