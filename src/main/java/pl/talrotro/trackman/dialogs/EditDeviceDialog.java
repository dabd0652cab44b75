/*
 * Full-screen device editor whose layout resource is taken from the arguments and inflated through
 * data binding. onViewCreated binds click listeners for the colour, icon and model pickers,
 * updates whether confirmation is allowed after each edit of the name field, and wraps the
 * argument device in a DeviceVM. Picker results are written straight into that view model.
 * Confirmation converts the view model back to a database model and passes it to the sync manager.
 * validate always passes here, and subclasses can override it to block saving.
 */
package pl.talrotro.trackman.dialogs;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.List;

import pl.talrotro.androidcommons.adapters.DrawableAdapter;
import pl.talrotro.androidcommons.adapters.IdentifiableDrawable;
import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.androidcommons.dialogs.GridDialog;
import pl.talrotro.trackman.BR;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.sync.ISyncManager;
import pl.talrotro.trackman.viewmodels.DeviceVM;

/**
 * Edit device dialog
 */
public class EditDeviceDialog extends FullScreenDialog implements SelectDeviceModelDialog.OnDeviceModelSelectedListener
{
    /**
     * Column count for the icon grid dialog.
     */
    protected static final int COLOR_DIALOG_COLUMNS = 4;
    public static final String ARG_DEVICE = "pl.talrotro.autogts.arg.DEVICE";
    /**
     * Layout resource for the content view; read with R.layout.dialog_edit_device as the default
     * when it is absent.
     */
    public static final String ARG_LAYOUT = "pl.talrotro.trackman.arg.LAYOUT";

    protected DeviceVM device;
    protected ViewDataBinding binding;
    /**
     * Created lazily and then reused, so repeated taps on the model picker refer to the same
     * fragment instance.
     */
    private SelectDeviceModelDialog modelSelectionDialog;
    private ISyncManager syncManager;

    public static EditDeviceDialog newInstance(Device device, int layout) {
        final EditDeviceDialog instance = new EditDeviceDialog();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE, device);
        args.putSerializable(ARG_LAYOUT, layout);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        syncManager = Configuration.getSyncManager(getActivity());
    }

    public EditDeviceDialog()
    {
        super(R.string.title_screen_edit_device, R.string.btn_save, R.attr.toolbarBackgroundColor);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The variables set in onViewCreated take effect only if the chosen layout declares them.
        binding = DataBindingUtil.inflate(inflater,
                getArguments().getInt(ARG_LAYOUT, R.layout.dialog_edit_device), container, false);

        return binding.getRoot();
    }

    @Override
    protected void onDialogConfirmed()
    {
        // validate() gates the save; with the base version every confirmation saves.
        if(validate())
        {
            // The save is only started here, and the dialog closes straight away without waiting
            // for a result.
            syncManager.startDeviceUpdate(device.toDbModel(), null);
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are passed through binding variables rather than findViewById, so the layout
        // decides which views open each picker.
        binding.setVariable(BR.selectColorListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectColor();
            }
        });

        binding.setVariable(BR.selectIconListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectIcon();
            }
        });

        binding.setVariable(BR.selectDeviceModelListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectModel();
            }
        });

        // The chosen layout must contain a view with the id device_name, or the next call fails on
        // a null view.
        EditText deviceNameET = (EditText) view.findViewById(R.id.device_name);
        deviceNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit: an empty name disables confirmation and any
                // character enables it again.
                setCanConfirm(s.length() != 0);
            }
        });

        // device is assigned only here, so the picker callbacks and confirmation assume
        // onViewCreated has already run.
        Device deviceDb = (Device)getArguments().getSerializable(ARG_DEVICE);
        device = new DeviceVM(getActivity(), deviceDb);
        binding.setVariable(BR.device, device);
    }

    public void onSelectColor()
    {
        ColorSelectionDialog colorDialog =
                ColorSelectionDialog.newInstance(device.getTrackColorRaw());
        // The clicked item id is cast to int and stored as the new track colour on the view model.
        colorDialog.setOnItemClickListener(new GridDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position, long id) {
                device.setTrackColor((int) id);
            }
        });

        if(!colorDialog.isAdded())
            colorDialog.show(getChildFragmentManager(), null);
    }

    public void onSelectIcon()
    {
        List<IdentifiableDrawable> icons = Configuration.getResources()
                .getDeviceIcons();

        DrawableAdapter iconAdapter = new DrawableAdapter(getActivity(), icons);

        // A selection is set only when the device already has an icon id.
        if(device.getResIconId() != null)
            iconAdapter.setSelectedItemId(device.getResIconId());

        GridDialog iconsDialog =
                GridDialog.newInstance(COLOR_DIALOG_COLUMNS, R.string.dialog_select_icon_title);
        iconsDialog.setAdapter(iconAdapter);
        iconsDialog.setOnItemClickListener(new GridDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position, long id) {
                // The grid item id is stored directly as the device's icon id.
                device.setIconId(id);
            }
        });

        if(!iconsDialog.isAdded())
            iconsDialog.show(getChildFragmentManager(), null);
    }

    public void onSelectModel()
    {
        // Reused across taps; the isAdded check then keeps the same instance from being shown
        // twice while it is open.
        if(modelSelectionDialog == null)
            modelSelectionDialog = new SelectDeviceModelDialog();

        if(!modelSelectionDialog.isAdded())
            modelSelectionDialog.show(getChildFragmentManager(), null);
    }

    /**
     * Callback from SelectDeviceModelDialog; it only updates the view model, so the new model is
     * saved on confirmation.
     */
    @Override
    public void onDeviceModelSelected(long modelId)
    {
        device.setModelId(modelId);
    }

    /**
     * The base version accepts everything; overriding it is how onDialogConfirmed is kept from
     * saving.
     */
    protected boolean validate()
    {
        return true;
    }
}
