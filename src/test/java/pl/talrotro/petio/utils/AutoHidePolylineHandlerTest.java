/*
 * Checks AutoHidePolylineHandler on a map built in the test. Showing a second marker replaces the
 * first line, leaving a single polyline from the given point to the new marker's position, and a
 * null marker removes the line.
 */
package pl.talrotro.petio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoHidePolylineHandlerTest {
    /**
     * Two fixed points, so the expected polyline points can be written out.
     */
    private static final LatLng ME = new LatLng(52.0, 21.0);
    private static final LatLng PET = new LatLng(52.01, 21.02);

    @Test
    public void showingAgainReplacesTheLineAndNoMarkerLeavesNone() {
        GoogleMap map = new GoogleMap();
        AutoHidePolylineHandler handler = new AutoHidePolylineHandler(map);
        Marker first = map.addMarker(new MarkerOptions().position(PET));
        Marker second = map.addMarker(new MarkerOptions().position(ME));

        handler.show(PET, first);
        handler.show(PET, second);
        assertEquals(1, map.getPolylines().size());
        // The line runs from the point passed to show to the marker's position, here from PET to
        // ME.
        assertEquals(Arrays.asList(PET, ME), map.getPolylines().get(0).getPoints());

        handler.show(ME, null);
        assertTrue(map.getPolylines().isEmpty());
    }
}
