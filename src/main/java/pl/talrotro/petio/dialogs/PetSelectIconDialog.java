/*
 * Shows a grid of device icons for a pet and reports requests to add a custom photo. newInstance
 * packs the device, any unsaved custom bitmap, the layout and the title into the arguments.
 * onViewCreated reads them back, appends a custom icon to the resource icons, preselects the
 * current choice and labels the custom icon button. The button calls the
 * OnAddCustomSelectedListener set by the host and then closes the dialog.
 */
package pl.talrotro.petio.dialogs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import java.util.List;

import pl.talrotro.androidcommons.adapters.DrawableAdapter;
import pl.talrotro.androidcommons.adapters.IdentifiableDrawable;
import pl.talrotro.androidcommons.dialogs.GridDialog;
import pl.talrotro.petio.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.DeviceIcon;

public class PetSelectIconDialog extends GridDialog {
    /**
     * Argument keys for the serialized device and the optional unsaved custom bitmap.
     */
    public static final String ARG_DEVICE = "pl.talrotro.petio.args.DEVICE";
    public static final String ARG_CUSTOM_ICON = "pl.talrotro.petio.args.CUSTOM_ICON";
    private OnAddCustomSelectedListener listener;

    public static PetSelectIconDialog newInstance(Device device, Bitmap customIcon) {
        PetSelectIconDialog dialog = new PetSelectIconDialog();

        Bundle args = new Bundle();
        fillArgs(args, 4, R.string.dialog_select_icon_title);
        args.putInt(ARG_LAYOUT_ID, R.layout.dialog_pet_icon_selection);

        args.putSerializable(ARG_DEVICE, device);
        // customIcon may be null; onViewCreated then falls back to the custom icon saved on the
        // device, if there is one.
        args.putParcelable(ARG_CUSTOM_ICON, customIcon);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both values come from newInstance; the device is used without a null check, so it must
        // be present.
        Device device = (Device) getArguments().getSerializable(ARG_DEVICE);
        Bitmap customIcon = getArguments().getParcelable(ARG_CUSTOM_ICON);

        List<IdentifiableDrawable> icons = Configuration.getResources().getDeviceIcons();
        // An unsaved bitmap takes priority and gets item id 2^32 + 1, as PetEditDeviceDialog gives
        // it. An existing custom icon is looked up by its id plus 2^32, so custom ids cannot clash
        // with resource icon ids.
        if(customIcon != null) icons.add(new IdentifiableDrawable(4294967297L,
                new BitmapDrawable(getResources(), customIcon)));
        else if(device.hasCustomIcon()) {
            long id = DeviceIcon.MASK_CUSTOM + device.getCustomIconId();
            icons.add(new IdentifiableDrawable(id,
                    Configuration.getResources().getDeviceIcon(id)));
        }

        DrawableAdapter adapter = new DrawableAdapter(getActivity(), icons);
        // Selection follows the same priority as the list: an unsaved bitmap first, then the
        // device's resource icon; a saved custom icon is added to the grid but not preselected.
        if(customIcon != null)
            adapter.setSelectedItemId(4294967297L);
        else if(device.getResourcesIconId() != null)
            adapter.setSelectedItemId(device.getResourcesIconId());
        setAdapter(adapter);

        Button customIconBtn = (Button) view.findViewById(R.id.btn_change_custom_icon);
        // The label depends only on the saved device; an unsaved bitmap alone still shows the add
        // text.
        if(device.hasCustomIcon())
            customIconBtn.setText(R.string.btn_change_custom_icon);
        else
            customIconBtn.setText(R.string.btn_add_custom_icon);
        customIconBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button only closes the dialog.
                if(listener != null) listener.onAddCustomSelected();
                dismiss();
            }
        });
    }

    public void setOnAddCustomSelectedListener(OnAddCustomSelectedListener l) {
        listener = l;
    }

    /**
     * Implemented by the host, which starts its own flow for picking a custom image.
     */
    public interface OnAddCustomSelectedListener {
        void onAddCustomSelected();
    }
}
