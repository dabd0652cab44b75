/*
 * Shows the user's geofences on a map and lets them select, search, add, edit and delete them. On
 * attach it requests a geofence sync and reads whether to take over the toolbar. In toolbar mode
 * the action bar is hidden and on-screen buttons are used; otherwise the options menu holds the
 * same actions. Once the map is ready, click listeners are set and a loader delivers a
 * GeofencesListVM, which is drawn on the map and holds the current selection. Each selection
 * change goes through refreshMenu so the buttons or menu items match whether a geofence is
 * selected, and changes require the GEOFENCE_EDIT permission.
 */
package pl.talrotro.trackman.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.configuration.TabFailHandler;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.dialogs.EditGeofenceDialog;
import pl.talrotro.trackman.dialogs.GeofencesSettingsDialog;
import pl.talrotro.trackman.loaders.GeofenceListLoader;
import pl.talrotro.trackman.sync.ISyncManager;
import pl.talrotro.trackman.sync.dtos.UserPermission;
import pl.talrotro.trackman.viewmodels.GeofencesListVM;

public class GeofencesFragment extends MapFragment
        implements LoaderManager.LoaderCallbacks<GeofencesListVM>,
        GeofencesSettingsDialog.OnGeofenceSelectedListener {
    /**
     * Loader IDs are scoped to this fragment's own LoaderManager, so the same value used in
     * FavouriteFragment does not clash.
     */
    private static final int LOADER_ID = 1;

    private static final String ARG_OVERRIDE_TOOLBAR = "pl.talrotro.trackman.args.SHOW_NAVIGATION";

    /**
     * Null until the first load finishes and again after a loader reset; the current selection is
     * kept inside this view model.
     */
    private GeofencesListVM geofences;
    private ImageButton searchGeofenceButton;
    /**
     * Set on every resume, so only the first load after a resume fits the camera to all geofences
     * and later reloads keep the user's view.
     */
    private boolean shouldCenterMap;
    private ImageButton addGeofenceButton;
    private ImageButton removeGeofenceButton;
    private Button editGeofenceButton;
    private ActionBar ab;
    /**
     * True hides the activity's action bar and uses this fragment's own toolbar and buttons; false
     * uses the options menu and hides the toolbar.
     */
    private boolean overrideToolbar;
    private TabFailHandler failHandler;

    /**
     * The flag becomes overrideToolbar in onAttach, so newInstance(false), as ExtraFragment calls
     * it, gives menu-driven actions.
     */
    public static GeofencesFragment newInstance(boolean showNavigation) {
        GeofencesFragment instance = new GeofencesFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_OVERRIDE_TOOLBAR, showNavigation);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ISyncManager sm = Configuration.getSyncManager(context);
        sm.startGeofencesSync();
        // Defaults to true when the fragment was built without arguments or without this key.
        overrideToolbar = true;
        if (getArguments() != null && getArguments().containsKey(ARG_OVERRIDE_TOOLBAR))
            overrideToolbar = getArguments().getBoolean(ARG_OVERRIDE_TOOLBAR);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (overrideToolbar) {
            // The action bar is kept here so onDestroyView can show it again when this view goes
            // away.
            ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (ab != null) {
                ab.hide();
            }
        }
        else {
            setHasOptionsMenu(true);
        }

        return inflater.inflate(R.layout.fragment_geofences, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // The add, edit and remove buttons are only looked up in toolbar mode, and refreshMenu
        // only touches them in that mode too.
        if (overrideToolbar) {
            prepareAddGeofenceButton(view);
            prepareEditGeofenceButton(view);
            prepareRemoveGeofenceButton(view);
        }
        else {
            toolbar.setVisibility(View.GONE);
        }

        // Without read permission, search and the map are never set up, so the loader never
        // starts; OK reports a failed tab to the activity, which must implement TabFailHandler.
        if (!Configuration.hasPermission(UserPermission.GEOFENCE_READ)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.alert_insufficient_privileges_title)
                    .setMessage(R.string.alert_insufficient_privileges_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((TabFailHandler)getActivity()).onTabFailed();
                        }
                    })
                    .setCancelable(false)
                    .create().show();

            return;
        }

        prepareSearchGeofenceButton(view);
        initMap();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_geofences, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem addItem = menu.findItem(R.id.add_geofence);
        MenuItem editItem = menu.findItem(R.id.edit_geofence);
        MenuItem removeItem = menu.findItem(R.id.remove_geofence);
        MenuItem logoutItem = menu.findItem(R.id.logout);
        // The logout item can come from another fragment's menu in the same activity and may be
        // absent, so it is hidden only when found.
        if (logoutItem != null)
            logoutItem.setVisible(false);

        // Add is shown only when nothing is selected, and edit and remove only when something is;
        // before the first load, nothing counts as selected.
        boolean isSelected = geofences != null && geofences.getSelectedGeofence() != null;
        addItem.setVisible(!isSelected);
        editItem.setVisible(isSelected);
        removeItem.setVisible(isSelected);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.add_geofence) {
            addGeofence();
            return true;
        }
        else if (itemId == R.id.edit_geofence) {
            editGeofence();
            return true;
        }
        else if (itemId == R.id.remove_geofence) {
            removeGeofence();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void prepareRemoveGeofenceButton(View view) {
        removeGeofenceButton = (ImageButton)view.findViewById(R.id.remove_geofence);
        removeGeofenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeGeofence();
            }
        });
    }

    private void removeGeofence() {
        if(!Configuration.hasPermission(UserPermission.GEOFENCE_EDIT)) {
            Configuration.showNoPermissionDialog(getActivity());
            return;
        }
        // The geofence is captured when the dialog opens, and the confirm button deletes that one
        // by its id through the sync manager.
        final Geofence geofence = geofences.getSelectedGeofence();
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.alert_delete_geofence_title)
                .setMessage(getString(R.string.alert_delete_geofence_message, geofence.getName()))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Configuration.getSyncManager(getActivity()).startGeofenceDelete(geofence.getId());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    private void prepareEditGeofenceButton(View view) {
        editGeofenceButton = (Button)view.findViewById(R.id.edit_geofence);
        editGeofenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editGeofence();
            }
        });
    }

    private void editGeofence() {
        if(!Configuration.hasPermission(UserPermission.GEOFENCE_EDIT)) {
            Configuration.showNoPermissionDialog(getActivity());
            return;
        }
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, EditGeofenceDialog.newInstance(geofences.getSelectedGeofence()))
                .addToBackStack(null).commit();
    }

    private void prepareSearchGeofenceButton(View view) {
        searchGeofenceButton = (ImageButton)view.findViewById(R.id.search_geofence);
        searchGeofenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeofencesSettingsDialog dialog = GeofencesSettingsDialog.newInstance(
                        map.getMapType(),
                        geofences.getAll());

                // The dialog gets this fragment, which implements OnGeofenceSelectedListener, as
                // its target for reporting the chosen geofence.
                dialog.setTargetFragment(GeofencesFragment.this, 0);
                dialog.showFullscreen(getFragmentManager());
            }
        });
        // Search stays disabled until onLoadFinished has a geofence list to pass to the search
        // dialog.
        searchGeofenceButton.setEnabled(false);
    }

    private void prepareAddGeofenceButton(View view) {
        addGeofenceButton = (ImageButton)view.findViewById(R.id.add_geofence);
        addGeofenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGeofence();
            }
        });
    }

    private void addGeofence() {
        if(!Configuration.hasPermission(UserPermission.GEOFENCE_EDIT)) {
            Configuration.showNoPermissionDialog(getActivity());
            return;
        }
        // Both the points editor and the details dialog get the same new random geofence, and the
        // editor's target is the dialog.
        Geofence mapGeofence = Geofence.random(getActivity());
        EditGeofencePointsFragment fragment = EditGeofencePointsFragment.newInstance(mapGeofence);
        EditGeofenceDialog dialog = EditGeofenceDialog.newInstance(mapGeofence);
        fragment.setTargetFragment(dialog, 0);

        // Add dialog first, then the points editor on top of it
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, dialog)
                .addToBackStack(null).commit();

        // This is committed as its own back-stack entry, so Back first closes the points editor
        // and then the dialog under it.
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        shouldCenterMap = true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // The listeners and the loader wait for the map because onLoadFinished and the click
        // handlers use it.
        prepareGeofenceSelection();
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    private void prepareGeofenceSelection() {
        // Clicking a circle or polygon selects that shape, and clicking empty map clears the
        // selection.
        map.setOnCircleClickListener(new GoogleMap.OnCircleClickListener() {
            @Override
            public void onCircleClick(Circle circle) {
                geofences.select(circle);
                refreshMenu();
            }
        });
        map.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
            @Override
            public void onPolygonClick(Polygon polygon) {
                geofences.select(polygon);
                refreshMenu();
            }
        });
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A map click can arrive before the first load finishes, while geofences is still
                // null.
                if (geofences != null)
                    geofences.select(null);

                refreshMenu();
            }
        });
    }

    @Override
    public Loader<GeofencesListVM> onCreateLoader(int id, Bundle args) {
        return new GeofenceListLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<GeofencesListVM> loader, GeofencesListVM geofences) {
        this.geofences = geofences;

        // Clearing first removes the shapes of the previous list, so deleted geofences are not
        // left on the map.
        map.clear();
        this.geofences.draw(map);
        refreshMenu();

        if(shouldCenterMap) {
            centerMap(this.geofences.getBounds());
            shouldCenterMap = false;
        }

        searchGeofenceButton.setEnabled(true);
    }

    @Override
    public void onLoaderReset(Loader<GeofencesListVM> loader) {
        this.geofences = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Shows the action bar again after onCreateView hid it.
        if (overrideToolbar && ab != null) {
            ab.show();
        }
    }

    private void refreshMenu()
    {
        // invalidateOptionsMenu leads to onPrepareOptionsMenu, which updates the menu items in
        // menu mode; the buttons below cover toolbar mode.
        getActivity().invalidateOptionsMenu();
        if (overrideToolbar) {
            if (geofences == null) {
                return;
            }
            if (geofences.getSelectedGeofence() == null) {
                addGeofenceButton.setVisibility(View.VISIBLE);
                removeGeofenceButton.setVisibility(View.GONE);
                editGeofenceButton.setVisibility(View.GONE);
            } else {
                addGeofenceButton.setVisibility(View.GONE);
                removeGeofenceButton.setVisibility(View.VISIBLE);
                editGeofenceButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onGeofenceSelected(Geofence geofence) {
        // Re-applies the map type chosen on this screen. mapType is inherited from the parent
        // class and indexes its MAP_TYPES.
        map.setMapType(MAP_TYPES[mapType]);
        // The result of select gives the bounds the camera fits to, so the map zooms to the
        // geofence chosen in search.
        centerMap(geofences.select(geofence).getBounds());

        refreshMenu();
    }
}
