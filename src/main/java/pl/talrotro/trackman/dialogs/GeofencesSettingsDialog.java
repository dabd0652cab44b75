/*
 * Full-screen list of the geofences passed in the arguments, from which the user picks one, or
 * none by pressing the center-on-all button. The listener comes from the target fragment in
 * onAttach. The list is filled in onViewCreated by wrapping each Geofence in a GeofenceVM. Either
 * kind of click hands the result to the listener and dismisses the dialog, so the confirm action
 * does nothing.
 */
package pl.talrotro.trackman.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.adapters.GeofenceListAdapter;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.viewmodels.GeofenceVM;

public class GeofencesSettingsDialog extends FullScreenDialog {

    private static final String ARG_MAP_TYPE = "pl.talrotro.autogts.args.MAP_TYPE";
    private static final String ARG_GEOFENCE_LIST = "pl.talrotro.autogts.args.GEOFENCE_LIST";

    /**
     * Cast from the target fragment in onAttach, so the caller must set a target that implements
     * OnGeofenceSelectedListener; a target of another type makes the cast throw
     * ClassCastException.
     */
    private OnGeofenceSelectedListener listener;

    /**
     * Receives the chosen geofence as a db object, or null when the center-on-all button was
     * pressed.
     */
    public interface OnGeofenceSelectedListener {
        void onGeofenceSelected(Geofence geofence);
    }

    public GeofencesSettingsDialog() {
        super(null, null, R.attr.toolbarBackgroundColor);
    }

    public static GeofencesSettingsDialog newInstance(int mapType, Geofence[] geofenceList) {
        GeofencesSettingsDialog f = new GeofencesSettingsDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MAP_TYPE, mapType);
        // The array is stored as Serializable and cast back to Geofence[] in onViewCreated.
        args.putSerializable(ARG_GEOFENCE_LIST, geofenceList);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnGeofenceSelectedListener)getTargetFragment();
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.dialog_geofence_map_settings, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final GeofenceListAdapter geofencesAdapter = new GeofenceListAdapter(getActivity());
        List<GeofenceVM> geofenceViewModels = new ArrayList<>();
        // Each geofence is wrapped in a view model and added to the adapter in array order; an
        // empty array leaves the list empty, so the empty view shows.
        for (Geofence geofence : (Geofence[])getArguments().getSerializable(ARG_GEOFENCE_LIST))
            geofencesAdapter.add(new GeofenceVM(getActivity(), geofence));

        ListView geofencesList = (ListView)view.findViewById(R.id.geofences_list);
        geofencesList.setEmptyView(view.findViewById(R.id.geofences_list_empty));
        geofencesList.setAdapter(geofencesAdapter);
        geofencesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped row's view model is converted back to the db model before it is
                // handed to the listener.
                Geofence selected = geofencesAdapter.getItem(position).toDbObject();
                listener.onGeofenceSelected(selected);
                dismiss();
            }
        });

        view.findViewById(R.id.btn_center_on_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onGeofenceSelected(null);
                dismiss();
            }
        });
    }

    /**
     * Nothing to do here, because the click handlers above deliver the result and dismiss.
     */
    @Override
    protected void onDialogConfirmed() {
    }
}
