package pl.talrotro.trackman.viewmodels;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.utils.map.GeofenceUtils;
import pl.talrotro.trackman.utils.map.IMapObject;
import pl.talrotro.trackman.utils.map.MapComposite;

/**
 * Keeps each geofence and its map object in two maps in both directions, so a drawn object can be
 * resolved to its geofence and a geofence to its map object.
 */
public class GeofencesListVM implements IMapObject {
    private final Map<IMapObject, Geofence> mapObjectsMap;
    private final Map<Geofence, IMapObject> geofencesMap;
    private final MapComposite geofences;
    private Object selectedObject;
    private Geofence selectedGeofence;

    /**
     * Creates default GeofencesListVM
     *
     * @param context Application context
     */
    public GeofencesListVM(Context context) {
        mapObjectsMap = new HashMap<>();
        geofencesMap = new HashMap<>();
        // The composite is built over the live key set, so geofences added later are drawn and
        // bounded without rebuilding it.
        geofences = new MapComposite(mapObjectsMap.keySet());
    }

    /**
     * Adds geofence to map.
     *
     * @param geofence to add
     */
    public void addGeofence(Geofence geofence) {
        IMapObject imo = Configuration.createGeofenceMapObject(geofence);
        // Adding a geofence equal to one already present replaces its map object in both maps,
        // so the old object is no longer drawn.
        mapObjectsMap.remove(geofencesMap.get(geofence));
        mapObjectsMap.put(imo, geofence);
        geofencesMap.put(geofence, imo);
    }

    /**
     * Draws on map.
     *
     * @param map base object
     * @return object that represents drawing
     */
    @Override
    public Object draw(GoogleMap map) {
        return geofences.draw(map);
    }

    /**
     * Gets map bounds
     *
     * @return bounds of all geofences
     */
    @Override
    public LatLngBounds getBounds() {
        return geofences.getBounds();
    }

    /**
     * Passes the new zoom to all geofences
     *
     * @param zoom new zoom size of camera
     */
    @Override
    public void onZoomChanged(float zoom) {
        geofences.onZoomChanged(zoom);
    }

    /**
     * Selects geofences
     * @param drawnObject drawn geofence that represents geofence from list
     * @return selected Geofence
     */
    public Geofence select(Object drawnObject) {
        // The previous drawn object is unselected before the new one replaces it, so only one
        // shape is highlighted at a time.
        if(selectedObject != null)
            GeofenceUtils.unselect(selectedObject);
        selectedObject = drawnObject;
        // Passing null clears the highlight but leaves selectedGeofence unchanged.
        if(selectedObject == null)
            return null;
        GeofenceUtils.select(selectedObject);
        IMapObject imo = geofences.find(drawnObject);
        // A drawn object that does not belong to this list stays highlighted, yet null is returned
        // and selectedGeofence keeps its old value.
        if(imo == null)
            return null;
        selectedGeofence = mapObjectsMap.get(imo);
        return selectedGeofence;
    }

    /**
     * Selects geofence
     * @param desiredGeofence geofence that should be selected
     * @return map object of selected geofence, or CompositeMapObject with all geofences when none is selected
     */
    public IMapObject select(Geofence desiredGeofence) {
        // The caller may hold a copy (the search dialog's, or one from before a reload), so the
        // list's own geofence with that id is used.
        for (Geofence geofence : geofencesMap.keySet())
            if (desiredGeofence != null && geofence.getId() == desiredGeofence.getId())
                desiredGeofence = geofence;
        selectedGeofence = desiredGeofence;
        // Unlike the other overload, this calls unselect even when selectedObject is null.
        GeofenceUtils.unselect(selectedObject);
        if(desiredGeofence != null) {
            IMapObject imo = geofencesMap.get(desiredGeofence);
            selectedObject = geofences.find(imo);
            GeofenceUtils.select(selectedObject);
            return imo;
        }
        // With no geofence chosen, the whole composite is returned so the caller can fit all
        // geofences.
        return geofences;
    }

    /**
     * Get selected geofence
     * @return selected geofence
     */
    public Geofence getSelectedGeofence() {
        return selectedGeofence;
    }

    /**
     * Get sorted list of all geofences
     * @return sorted geofences list
     */
    public List<Geofence> getList() {
        // The result is a fresh list, so sorting it does not touch the maps.
        ArrayList<Geofence> geofenceList = new ArrayList<>(geofencesMap.keySet());
        Collections.sort(geofenceList, new Comparator<Geofence>() {
            @Override
            public int compare(Geofence first, Geofence second) {
                // Sorts by name with String.compareTo, which is case-sensitive; a null name throws
                // here.
                return first.getName().compareTo(second.getName());
            }
        });
        return geofenceList;
    }

    /**
     * Get geofences array
     * @return geofences array
     */
    public Geofence[] getAll() {
        return geofencesMap.keySet().toArray(new Geofence[geofencesMap.size()]);
    }
}
