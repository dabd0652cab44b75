/*
 * Every action the user takes changes the EditGeofenceVM first and then calls redraw. The actions
 * are a map tap, the end of a marker drag, the type switch, undo and clear. redraw sets the
 * confirm button from canBeSaved and rebuilds the map from the view model. The view model is built
 * in onCreate from the geofence passed to newInstance, and it is the only state the listeners
 * share. Map listeners are attached only in onMapReady, which then moves the camera to the shape's
 * bounds.
 */
package pl.talrotro.trackman.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.utils.map.GeofenceUtils;
import pl.talrotro.trackman.viewmodels.EditGeofenceVM;

/**
 * Draws the shape of one geofence on the map: a tap sets a circle's centre or adds a polygon's
 * vertex, and the points can be dragged. Save hands the shape to the target fragment and goes back.
 */
public class EditGeofencePointsFragment extends MapFragment {
    /**
     * Bundle key that newInstance writes and onCreate reads, so both must use this same key.
     */
    private static final String ARG_GEOFENCE = "pl.talrotro.trackman.args.GEOFENCE";

    public interface GeofencePointsEditedListener {
        void onPointsEdited(Geofence geofence);
    }

    private EditGeofenceVM vm;
    private View btnConfirm;

    public static EditGeofencePointsFragment newInstance(Geofence geofence) {
        EditGeofencePointsFragment fragment = new EditGeofencePointsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GEOFENCE, geofence);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold the geofence, so the fragment has to be built through
        // newInstance; with a plain constructor getArguments() returns null and this line throws.
        vm = new EditGeofenceVM((Geofence) getArguments().getSerializable(ARG_GEOFENCE));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_geofence_points, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((android.support.v7.widget.Toolbar) view.findViewById(R.id.toolbar))
                .setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragmentManager().popBackStack();
                    }
                });

        // Assigned before initMap and the first redraw, because redraw sets this button's enabled
        // state and would fail while the field is null.
        btnConfirm = view.findViewById(R.id.confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            // The target fragment must implement GeofencePointsEditedListener, or the cast throws;
            // the geofence is handed over before the back stack is popped.
            @Override
            public void onClick(View v) {
                ((GeofencePointsEditedListener) getTargetFragment()).onPointsEdited(vm.toDbObject());
                getFragmentManager().popBackStack();
            }
        });

        RadioGroup type = (RadioGroup) view.findViewById(R.id.geofence_type);
        // The initial check runs before the listener is attached, so showing the loaded type does
        // not call setType or redraw.
        type.check(vm.getType() == Geofence.Type.CIRCLE ? R.id.geofence_type_circle : R.id.geofence_type_polygon);
        type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the circle button is read as polygon.
                vm.setType(checkedId == R.id.geofence_type_circle ? Geofence.Type.CIRCLE : Geofence.Type.POLYGON);
                redraw();
            }
        });

        view.findViewById(R.id.undo_point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vm.popPoint();
                redraw();
            }
        });
        view.findViewById(R.id.clear_points).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vm.clear();
                redraw();
            }
        });

        initMap();
        redraw();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                vm.addPoint(point);
                redraw();
            }
        });
        // Only the end of a drag is handled, so the shape is rebuilt once per drag and not on
        // every movement.
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            // Each dragged marker must carry a GeofenceUtils.MarkerInfo tag, whose listener gets
            // the final position before the redraw.
            @Override
            public void onMarkerDragEnd(Marker marker) {
                ((GeofenceUtils.MarkerInfo) marker.getTag()).invokeDragEndListener(marker.getPosition());
                redraw();
            }
        });
        // The redraw in onViewCreated skipped the map if it was still null, so the first drawing
        // of the shape can happen here.
        redraw();
        centerMap(vm.getBounds());
    }

    /**
     * Rebuilds everything from the view model. clear removes every earlier shape and marker, so
     * nothing is drawn twice. The button state is refreshed even while the map is not ready.
     */
    private void redraw() {
        btnConfirm.setEnabled(vm.canBeSaved());
        if (map == null)
            return;
        map.clear();
        vm.draw(map);
    }
}
