/*
 * Full-screen editor for one geofence. The Geofence passed in the arguments is wrapped in a
 * GeofenceVM, and the data-binding layout shows and edits it. The color, device and shape pickers
 * each open a child dialog or fragment, and each callback writes its result back into that same
 * view model. Shape editing gives a clone of the current db object to EditGeofencePointsFragment,
 * which reports back through onPointsEdited because this dialog is set as its target. On confirm
 * the view model is turned into a Geofence and checked for name, devices and points in that order;
 * only then is it sent to the sync manager and the dialog dismissed.
 */
package pl.talrotro.trackman.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Collections;
import java.util.List;

import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.androidcommons.dialogs.GridDialog;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.databinding.DialogEditGeofenceBinding;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.fragments.EditGeofencePointsFragment;
import pl.talrotro.trackman.viewmodels.DeviceVM;
import pl.talrotro.trackman.viewmodels.GeofenceVM;

public class EditGeofenceDialog extends FullScreenDialog
        implements SelectDevicesDialog.DevicesSelectedListener,
        EditGeofencePointsFragment.GeofencePointsEditedListener {

    /**
     * Bundle key under which newInstance stores the serialized Geofence; onCreateContentView reads
     * it back to build the view model.
     */
    private static final String ARG_GEOFENCE = "pl.talrotro.autogts.args.GEOFENCE";

    private DialogEditGeofenceBinding binding;
    /**
     * Kept so that onDialogConfirmed and the picker callbacks can set or clear error markers on
     * the name field and on the devices and shape buttons.
     */
    private TextInputLayout geofenceName;
    private Button geofenceDevices, geofenceShape;

    /**
     * Working state that every callback changes; getGeofence converts it to the db model whenever
     * a Geofence is validated or handed out.
     */
    private GeofenceVM geofence;

    public EditGeofenceDialog() {
        super(R.string.title_screen_geofences_edit, R.string.btn_save, R.attr.toolbarBackgroundColor);
    }

    public static EditGeofenceDialog newInstance(Geofence geofence) {
        EditGeofenceDialog f = new EditGeofenceDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GEOFENCE, geofence);
        f.setArguments(args);
        return f;
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Built from the argument Geofence each time the content view is created, before the
        // binding that displays it.
        geofence = new GeofenceVM(getActivity(), (Geofence)getArguments().getSerializable(ARG_GEOFENCE));
        binding = DialogEditGeofenceBinding.inflate(layoutInflater, viewGroup, false);
        binding.setGeofence(geofence);
        binding.setSelectColorListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectColor();
            }
        });
        binding.setSelectDevicesListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectDevices();
            }
        });
        binding.setDrawGeofenceListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDrawGeofence();
            }
        });

        // Looked up by id in the bound root; these views are the targets of the error markers set
        // on confirm.
        geofenceName = (TextInputLayout)binding.getRoot().findViewById(R.id.til_geofence_name);
        geofenceDevices = (Button)binding.getRoot().findViewById(R.id.btn_geofences_devices_choose);
        geofenceShape = (Button)binding.getRoot().findViewById(R.id.btn_geofences_points_choose);


        return binding.getRoot();
    }

    public void onSelectColor() {
        // The current color is passed so the grid can show it, and the id of the chosen item, cast
        // to int, becomes the new color.
        ColorSelectionDialog dialog = ColorSelectionDialog.newInstance(geofence.getColor());
        dialog.setOnItemClickListener(new GridDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position, long id) {
                geofence.setColor((int)id);
            }
        });
        if(!dialog.isAdded())
        {
            dialog.show(getChildFragmentManager(), null);
        }
    }

    public void onSelectDevices() {
        // The current devices come from a fresh db conversion, and the choice returns through
        // onDevicesSelected, which this class implements.
        SelectDevicesDialog dialog = SelectDevicesDialog.newInstance(getGeofence().getDevices());
        dialog.show(getChildFragmentManager(), null);
    }

    public void onDrawGeofence() {
        // When hasTooManyPoints is true the user must confirm first: choosing edit restarts
        // drawing from an empty shape through forceDrawGeofence, and cancel changes nothing.
        if (geofence.hasTooManyPoints()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.alert_geofence_too_many_points_title)
                    .setMessage(R.string.alert_geofence_too_many_points_message)
                    .setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            forceDrawGeofence();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show();
            return;
        }

        // A clone is passed, so the fragment's edits reach the view model only through
        // onPointsEdited.
        drawGeofence(getGeofence().clone());
    }
    /**
     * The points fragment is added over the whole activity content with this dialog as its target,
     * and it is pushed onto the back stack so that back returns here.
     */
    public void drawGeofence(Geofence geofence) {
        EditGeofencePointsFragment fragment = EditGeofencePointsFragment.newInstance(geofence);
        fragment.setTargetFragment(this, 0);
        getFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void forceDrawGeofence() {
        Geofence geo = getGeofence().clone();
        //start drawing from an empty shape
        geo.setPoints(Collections.EMPTY_LIST);
        drawGeofence(geo);
    }

    @Override
    protected void onDialogConfirmed() {
        Geofence geofence = getGeofence();

        // Clears the previous name error so that only the failure found on this attempt is shown.
        geofenceName.setError(null);

        ///TODO extract error strings
        if(geofence.getName() == null || geofence.getName().isEmpty()) {
            geofenceName.setError(getText(R.string.err_required_field));
        } else if(geofence.getDevices() == null || geofence.getDevices().isEmpty()) {
            geofenceDevices.setError("");
        } else if (geofence.getPoints() == null || geofence.getPoints().isEmpty()) {
            geofenceShape.setError("");
        } else {
            // Reached only when the name, devices and points are all non-empty; the dialog closes
            // after the update has been started.
            Configuration.getSyncManager(getActivity()).startGeofenceUpdate(getGeofence());

            dismiss();
        }
    }

    @Override
    public void onDevicesSelected(List<DeviceVM> devices) {
        geofence.setDevices(devices);

        if(!devices.isEmpty())
            geofenceDevices.setError(null);
    }

    /**
     * Converts the current view-model state to the db model; used for validation, cloning and the
     * picker arguments.
     */
    private Geofence getGeofence() {
        return geofence.toDbObject();
    }

    @Override
    public void onPointsEdited(Geofence geofence) {
        // Copies the edited shape into the view model and clears the shape marker set by a failed
        // confirm.
        this.geofence.updateShape(geofence);
        geofenceShape.setError(null);
    }
}
