/*
 * Binds the edit-device dialog layout to a DeviceVM and three click listeners, in both directions.
 * Setters store a variable, set its bit in mDirtyFlags and request a rebind. Property changes from
 * the registered device arrive through onFieldChange and set finer bits. executeBindings then
 * takes and clears those bits under a lock and updates only the views whose masks match. Edits in
 * the text fields and seek bar flow back through five inverse listeners, which write into whatever
 * device is current. Instances come from the static inflate and bind methods, which end in the
 * constructor; it maps the views and calls invalidateAll, so the first pass refreshes every view
 * and attaches the watchers.
 */
package pl.talrotro.trackman.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.viewmodels.DeviceVM;

/**
 * Public view fields can be used by callers directly; the private mboundView fields are reached
 * only from executeBindings, and each is named after its slot in the bindings array.
 */
public class DialogEditDeviceBinding extends android.databinding.ViewDataBinding  {

    /**
     * No layouts are included in this one, so mapBindings receives null here.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the plate-number layout is looked up by id; it lands in slot 12, which the
        // constructor casts to TextInputLayout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.til_plate_number, 12);
    }
    // views
    @NonNull
    public final android.widget.TextView deviceModelName;
    @NonNull
    public final android.widget.EditText deviceName;
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.EditText mboundView11;
    @NonNull
    private final android.widget.EditText mboundView3;
    @NonNull
    private final android.widget.EditText mboundView4;
    @NonNull
    private final android.widget.RelativeLayout mboundView5;
    @NonNull
    private final android.widget.ImageView mboundView7;
    @NonNull
    private final android.view.View mboundView8;
    @NonNull
    private final android.widget.ImageView mboundView9;
    @NonNull
    public final pl.talrotro.androidcommons.views.LabeledSeekBar speedLimit;
    @NonNull
    public final android.support.design.widget.TextInputLayout tilPlateNumber;
    // variables
    @Nullable
    private DeviceVM mDevice;
    @Nullable
    private android.view.View.OnClickListener mSelectDeviceModelListener;
    @Nullable
    private android.view.View.OnClickListener mSelectIconListener;
    @Nullable
    private android.view.View.OnClickListener mSelectColorListener;
    // listeners
    private android.databinding.InverseBindingListener deviceNameandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Runs after the text in deviceName changes, reads the text at that moment and writes it
        // into device.name.
        @Override
        public void onChange() {
            // Inverse of device.name
            //         is device.setName((java.lang.String) callbackArg_0)
            String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(deviceName);
            // localize variables for thread safety
            // device != null
            boolean devicejavaLangObjectNull = false;
            // device
            DeviceVM device = mDevice;


            // If no device is bound while the user types, the text stays in the view only and is
            // stored nowhere.
            devicejavaLangObjectNull = (device) != (null);
            if (devicejavaLangObjectNull) {




                device.setName(((java.lang.String) callbackArg_0));
            }
        }
    };
    /**
     * Same pattern for the EditText in slot 11, whose text goes to device.description; it is
     * dropped when no device is bound.
     */
    private android.databinding.InverseBindingListener mboundView11androidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of device.description
            //         is device.setDescription((java.lang.String) callbackArg_0)
            String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView11);
            // localize variables for thread safety
            // device != null
            boolean devicejavaLangObjectNull = false;
            // device
            DeviceVM device = mDevice;


            devicejavaLangObjectNull = (device) != (null);
            if (devicejavaLangObjectNull) {




                device.setDescription(((java.lang.String) callbackArg_0));
            }
        }
    };
    /**
     * Same pattern for the EditText in slot 3, whose text goes to device.phoneNumber.
     */
    private android.databinding.InverseBindingListener mboundView3androidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of device.phoneNumber
            //         is device.setPhoneNumber((java.lang.String) callbackArg_0)
            String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView3);
            // localize variables for thread safety
            // device != null
            boolean devicejavaLangObjectNull = false;
            // device
            DeviceVM device = mDevice;


            devicejavaLangObjectNull = (device) != (null);
            if (devicejavaLangObjectNull) {




                device.setPhoneNumber(((java.lang.String) callbackArg_0));
            }
        }
    };
    /**
     * Same pattern for the EditText in slot 4, whose text goes to device.plateNumber.
     */
    private android.databinding.InverseBindingListener mboundView4androidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of device.plateNumber
            //         is device.setPlateNumber((java.lang.String) callbackArg_0)
            String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView4);
            // localize variables for thread safety
            // device != null
            boolean devicejavaLangObjectNull = false;
            // device
            DeviceVM device = mDevice;


            devicejavaLangObjectNull = (device) != (null);
            if (devicejavaLangObjectNull) {




                device.setPlateNumber(((java.lang.String) callbackArg_0));
            }
        }
    };
    /**
     * Reads the seek bar's int progress and passes it to setSpeedLimit unchanged; with no device
     * bound the new position is not stored.
     */
    private android.databinding.InverseBindingListener speedLimitprogressAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of device.speedLimit
            //         is device.setSpeedLimit((int) callbackArg_0)
            int callbackArg_0 = speedLimit.getProgress();
            // localize variables for thread safety
            // device != null
            boolean devicejavaLangObjectNull = false;
            // device
            DeviceVM device = mDevice;


            devicejavaLangObjectNull = (device) != (null);
            if (devicejavaLangObjectNull) {




                device.setSpeedLimit(((int) callbackArg_0));
            }
        }
    };
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x100 before any
     * pass runs. The bit meanings follow the flag mapping at the end of the class.
     */
    private long mDirtyFlags = -1L;
    public DialogEditDeviceBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the number of observed fields: the device, watched under local id 0, which both
        // setDevice and onFieldChange rely on.
        super(bindingComponent, root, 1);
        // Thirteen slots, indexes 0 to 12, one per view field below.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.deviceModelName = (android.widget.TextView) bindings[6];
        // Each mapped view has its tag cleared once it is held in a field.
        this.deviceModelName.setTag(null);
        this.deviceName = (android.widget.EditText) bindings[2];
        this.deviceName.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (android.widget.EditText) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView3 = (android.widget.EditText) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.EditText) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.RelativeLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView7 = (android.widget.ImageView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.view.View) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.ImageView) bindings[9];
        this.mboundView9.setTag(null);
        this.speedLimit = (pl.talrotro.androidcommons.views.LabeledSeekBar) bindings[10];
        this.speedLimit.setTag(null);
        this.tilPlateNumber = (android.support.design.widget.TextInputLayout) bindings[12];
        // Links the root view to this binding so it can be looked up from the view later.
        setRootTag(root);
        // Schedules the first pass, which fills every view and also attaches the text watchers and
        // progress listener, since those are attached only when 0x100 is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x100 alone suffices because every mask tested in
                // executeBindings includes it, e.g. 0x141 & 0x100 != 0, so every section runs.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including one from a property change not yet bound, means the views are
            // stale.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Each id matches the variable named in the comment beside its branch. An id matching none
        // leaves the binding unchanged and returns false, so the caller can tell that the variable
        // does not belong to this layout.
        boolean variableSet = true;
        // device
        if (6 == variableId) {
            setDevice((DeviceVM) variable);
        }
        // selectDeviceModelListener
        else if (38 == variableId) {
            setSelectDeviceModelListener((android.view.View.OnClickListener) variable);
        }
        // selectIconListener
        else if (40 == variableId) {
            setSelectIconListener((android.view.View.OnClickListener) variable);
        }
        // selectColorListener
        else if (37 == variableId) {
            setSelectColorListener((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setDevice(@Nullable DeviceVM Device) {
        // Moves the change observer from the previous device to the new one under local id 0, so
        // later property changes of this device reach onFieldChange; passing null stops observing.
        updateRegistration(0, Device);
        this.mDevice = Device;
        synchronized(this) {
            // Bit 0x1 is part of every device-related mask, so replacing the device refreshes all
            // device-backed views, e.g. 0x1 & 0x121 != 0 reruns the model icon lookup.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Nullable
    public DeviceVM getDevice() {
        return mDevice;
    }
    public void setSelectDeviceModelListener(@Nullable android.view.View.OnClickListener SelectDeviceModelListener) {
        this.mSelectDeviceModelListener = SelectDeviceModelListener;
        synchronized(this) {
            // Bit 0x2 reruns only the block that attaches this listener to mboundView5 (mask
            // 0x102).
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }
    @Nullable
    public android.view.View.OnClickListener getSelectDeviceModelListener() {
        return mSelectDeviceModelListener;
    }
    public void setSelectIconListener(@Nullable android.view.View.OnClickListener SelectIconListener) {
        this.mSelectIconListener = SelectIconListener;
        synchronized(this) {
            // Bit 0x4 reruns only the block that attaches this listener to mboundView9 (mask
            // 0x104).
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }
    @Nullable
    public android.view.View.OnClickListener getSelectIconListener() {
        return mSelectIconListener;
    }
    public void setSelectColorListener(@Nullable android.view.View.OnClickListener SelectColorListener) {
        this.mSelectColorListener = SelectColorListener;
        synchronized(this) {
            // Bit 0x8 reruns only the block that attaches this listener to mboundView8 (mask
            // 0x108).
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Nullable
    public android.view.View.OnClickListener getSelectColorListener() {
        return mSelectColorListener;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 is the only observed field, registered by setDevice; any other id is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeDevice((DeviceVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDevice(DeviceVM Device, int fieldId) {
        // Returning true makes the base class schedule a rebind. A property id matching none of
        // these cases returns false and schedules nothing. Views fed only by bit 0x1, such as the
        // text fields and speed limit, therefore refresh only on a whole-device change (id 0) or a
        // new setDevice.
        switch (fieldId) {
            // any property of device
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            // device.modelName
            case 26: {
                // Example: a model-name change sets 0x10, which matches the outer mask 0x1f1 and
                // 0x111 but not 0x101, so only the model name is read and only deviceModelName's
                // text is set.
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
            // device.modelIcon
            case 25: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
            // device.trackColor
            case 47: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
            // device.icon
            case 17: {
                synchronized(this) {
                        mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes a copy and clears the flags under the lock, so bits set by another thread during
        // this pass stay for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // device.phoneNumber
        java.lang.String devicePhoneNumber = null;
        // device.description
        java.lang.String deviceDescription = null;
        // device
        DeviceVM device = mDevice;
        // device.trackColor
        android.graphics.drawable.Drawable deviceTrackColor = null;
        // device.plateNumber
        java.lang.String devicePlateNumber = null;
        // device.imei
        java.lang.String deviceImei = null;
        // device.name
        java.lang.String deviceName = null;
        // device.modelName
        java.lang.String deviceModelName = null;
        // device.speedLimit
        int deviceSpeedLimit = 0;
        // device.modelIcon
        android.graphics.drawable.Drawable deviceModelIcon = null;
        // device.icon
        android.graphics.drawable.Drawable deviceIcon = null;
        // selectDeviceModelListener
        android.view.View.OnClickListener selectDeviceModelListener = mSelectDeviceModelListener;
        // selectIconListener
        android.view.View.OnClickListener selectIconListener = mSelectIconListener;
        // selectColorListener
        android.view.View.OnClickListener selectColorListener = mSelectColorListener;
        // device.modelIcon == null
        boolean deviceModelIconjavaLangObjectNull = false;
        // IMEI label text, formatted from the string resource with the device's IMEI, or with null
        // when no device is bound.
        java.lang.String mboundView1mboundView1AndroidStringLblSettingsDeviceImeiDeviceImei = null;

        // 0x1f1 combines the device bit, the four device-property bits and 0x100. When only
        // listener bits are dirty, e.g. 0x2, no device value is read at all.
        if ((dirtyFlags & 0x1f1L) != 0) {


            // The text fields, IMEI and speed limit share one mask, so they are read together only
            // on a whole-device change or a full pass. With a null device they keep their defaults
            // of null and 0.
            if ((dirtyFlags & 0x101L) != 0) {

                    if (device != null) {
                        // read device.speedLimit
                        deviceSpeedLimit = device.getSpeedLimit();
                        // read device.phoneNumber
                        devicePhoneNumber = device.getPhoneNumber();
                        // read device.plateNumber
                        devicePlateNumber = device.getPlateNumber();
                        // read device.description
                        deviceDescription = device.getDescription();
                        // read device.name
                        deviceName = device.getName();
                        // read device.imei
                        deviceImei = device.getImei();
                    }


                    // read @string/lbl_settings_device_imei
                    mboundView1mboundView1AndroidStringLblSettingsDeviceImeiDeviceImei = mboundView1.getResources().getString(R.string.lbl_settings_device_imei, deviceImei);
            }
            // Reached on a track-color change (0x40), a device change or a full pass; the drawable
            // later becomes mboundView8's background.
            if ((dirtyFlags & 0x141L) != 0) {


                    if (device != null) {
                        // read device.trackColor
                        deviceTrackColor = device.getTrackColor();
                    }
            }
            if ((dirtyFlags & 0x111L) != 0) {


                    if (device != null) {
                        // read device.modelName
                        deviceModelName = device.getModelName();
                    }
            }
            // When no device is bound, deviceModelIcon stays null, so the fallback below applies
            // as well.
            if ((dirtyFlags & 0x121L) != 0) {


                    if (device != null) {
                        // read device.modelIcon
                        deviceModelIcon = device.getModelIcon();
                    }


                    // read device.modelIcon == null
                    deviceModelIconjavaLangObjectNull = (deviceModelIcon) == (null);
                if((dirtyFlags & 0x121L) != 0) {
                    if(deviceModelIconjavaLangObjectNull) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
            }
            if ((dirtyFlags & 0x181L) != 0) {


                    if (device != null) {
                        // read device.icon
                        deviceIcon = device.getIcon();
                    }
            }
        }
        // Substitutes the unknown-model drawable when the model icon is null, so the replacement
        // is in place before mboundView7 is set.
        if ((dirtyFlags & 0x121L) != 0) {
            if (deviceModelIconjavaLangObjectNull) {
                // read @drawable/device_model_unknown
                deviceModelIcon = getDrawableFromResource(mboundView7, R.drawable.device_model_unknown);
            }
        }

        if ((dirtyFlags & 0x111L) != 0) {
            // api target 1

            android.databinding.adapters.TextViewBindingAdapter.setText(this.deviceModelName, deviceModelName);
        }
        // Example: after setDevice, dirtyFlags is 0x1, which matches 0x101, so all five editable
        // views and the IMEI label are rewritten from the device.
        if ((dirtyFlags & 0x101L) != 0) {
            // api target 1

            android.databinding.adapters.TextViewBindingAdapter.setText(this.deviceName, deviceName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, mboundView1mboundView1AndroidStringLblSettingsDeviceImeiDeviceImei);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView11, deviceDescription);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, devicePhoneNumber);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, devicePlateNumber);
            this.speedLimit.setProgress(deviceSpeedLimit);
        }
        // Runs only on a full invalidation, which happens at construction. This is what connects
        // the five inverse listeners, so edits reach the device only after the first pass has run.
        if ((dirtyFlags & 0x100L) != 0) {
            // api target 1

            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.deviceName, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, deviceNameandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView11, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView11androidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView3, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView3androidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView4, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView4androidTextAttrChanged);
            pl.talrotro.androidcommons.views.LabeledSeekBar.setProgressListener(this.speedLimit, (pl.talrotro.androidcommons.views.LabeledSeekBar.OnProgressChangeListener)null, speedLimitprogressAttrChanged);
        }
        // A null listener is passed through as well, replacing any listener set earlier.
        if ((dirtyFlags & 0x102L) != 0) {
            // api target 1

            this.mboundView5.setOnClickListener(selectDeviceModelListener);
        }
        // Mask 0x121 ties this to the fallback choice above, so the drawable shown always comes
        // from the same pass.
        if ((dirtyFlags & 0x121L) != 0) {
            // api target 1

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView7, deviceModelIcon);
        }
        // mboundView8 gets both this track-color background and the color click listener below,
        // under the separate masks 0x141 and 0x108.
        if ((dirtyFlags & 0x141L) != 0) {
            // api target 1

            android.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView8, deviceTrackColor);
        }
        if ((dirtyFlags & 0x108L) != 0) {
            // api target 1

            this.mboundView8.setOnClickListener(selectColorListener);
        }
        // Reached on an icon change (0x80), a device change or a full pass; a null icon is set as
        // is, with no fallback.
        if ((dirtyFlags & 0x181L) != 0) {
            // api target 1

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView9, deviceIcon);
        }
        // Like the other listener blocks, this one reads only the listener bit and 0x100, not any
        // device bit.
        if ((dirtyFlags & 0x104L) != 0) {
            // api target 1

            this.mboundView9.setOnClickListener(selectIconListener);
        }
    }
    @NonNull
    public static DialogEditDeviceBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Delegates using the app-wide default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * DataBindingUtil inflates the layout and returns the binding for it; root and attachToRoot
     * behave as in LayoutInflater.inflate.
     */
    @NonNull
    public static DialogEditDeviceBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The layout comes from the pl.talrotro.petio R class, while sViewsWithIds uses
        // pl.talrotro.trackman.R. Both must describe the same dialog_edit_device layout.
        return (DialogEditDeviceBinding)android.databinding.DataBindingUtil.<DialogEditDeviceBinding>inflate(inflater, pl.talrotro.petio.R.layout.dialog_edit_device, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogEditDeviceBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogEditDeviceBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and without attaching, then validates and maps the views
        // through bind.
        return bind(inflater.inflate(pl.talrotro.petio.R.layout.dialog_edit_device, null, false), bindingComponent);
    }
    @NonNull
    public static DialogEditDeviceBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogEditDeviceBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout tag. Any other view, including one with a null tag,
        // throws with the tag in the message instead of mapping the wrong views.
        if (!"layout/dialog_edit_device_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogEditDeviceBinding(bindingComponent, view);
    }
/* flag mapping
        flag 0 (0x1L): device
        flag 1 (0x2L): selectDeviceModelListener
        flag 2 (0x4L): selectIconListener
        flag 3 (0x8L): selectColorListener
        flag 4 (0x10L): device.modelName
        flag 5 (0x20L): device.modelIcon
        flag 6 (0x40L): device.trackColor
        flag 7 (0x80L): device.icon
        flag 8 (0x100L): null
        flag 9 (0x200L): device.modelIcon == null ? @drawable/device_model_unknown : device.modelIcon (false branch)
        flag 10 (0x400L): device.modelIcon == null ? @drawable/device_model_unknown : device.modelIcon (true branch)
    flag mapping end*/
}
