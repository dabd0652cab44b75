package pl.talrotro.trackman.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.db.model.GeofencePoint;

@RunWith(RobolectricTestRunner.class)
public class EditGeofencePointsFragmentTest {
    public static class Target extends Fragment implements EditGeofencePointsFragment.GeofencePointsEditedListener {
        Geofence edited;

        @Override
        public void onPointsEdited(Geofence geofence) {
            edited = geofence;
        }
    }

    private final Target target = new Target();
    private FragmentActivity activity;
    private EditGeofencePointsFragment fragment;
    private GoogleMap map;
    private View save;

    @Before
    public void openEditor() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        fragment = EditGeofencePointsFragment.newInstance(
                new Geofence.Builder().id(5).name("Home").type(Geofence.Type.POLYGON).build());
        fragment.setTargetFragment(target, 0);
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commit();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).addToBackStack(null).commit();
        idle();
        map = fragment.getMap();
        save = fragment.getView().findViewById(R.id.confirm);
    }

    @Test
    public void tappedPolygonPointsAreSavedToTheTargetOnceThereAreThree() {
        map.clickMap(new LatLng(50.0, 20.0));
        map.clickMap(new LatLng(50.0, 20.1));
        assertFalse(save.isEnabled());
        map.clickMap(new LatLng(50.1, 20.1));
        assertTrue(save.isEnabled());
        fragment.getView().findViewById(R.id.undo_point).performClick();
        assertFalse(save.isEnabled());
        map.clickMap(new LatLng(50.1, 20.0));
        assertEquals(3, map.getPolygons().get(0).getPoints().size());

        List<Marker> markers = map.getMarkers();
        assertEquals(3, markers.size());
        map.dragMarker(markers.get(0), new LatLng(49.9, 19.9));
        assertEquals(new LatLng(49.9, 19.9), map.getPolygons().get(0).getPoints().get(0));

        save.performClick();
        idle();
        List<GeofencePoint> points = target.edited.getPoints();
        assertEquals(Geofence.Type.POLYGON, target.edited.getType());
        assertEquals(3, points.size());
        assertEquals(new LatLng(49.9, 19.9), points.get(0).toLatLng());
        assertEquals(new LatLng(50.1, 20.0), points.get(2).toLatLng());
        // Saving goes back.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(fragment.getView());
    }

    @Test
    public void aCircleTakesItsCentreFromATapAndItsRadiusFromTheDraggedEdge() {
        ((RadioButton) fragment.getView().findViewById(R.id.geofence_type_circle)).performClick();
        assertFalse(save.isEnabled());
        map.clickMap(new LatLng(52.0, 21.0));
        assertTrue(save.isEnabled());
        assertEquals(500, map.getCircles().get(0).getRadius(), 0);

        // The second marker sits on the edge; 0.01 degree north is 1111.95 m on the 6,371,009 m sphere.
        map.dragMarker(map.getMarkers().get(1), new LatLng(52.01, 21.0));
        assertEquals(1111.95, map.getCircles().get(0).getRadius(), 0.01);

        save.performClick();
        assertEquals(Geofence.Type.CIRCLE, target.edited.getType());
        assertEquals(1111, target.edited.getRadius(), 0);
        assertEquals(new LatLng(52.0, 21.0), target.edited.getPoints().get(0).toLatLng());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
