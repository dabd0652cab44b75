package pl.talrotro.petio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoHidePolylineHandlerTest {
    private static final LatLng ME = new LatLng(52.0, 21.0);
    private static final LatLng PET = new LatLng(52.01, 21.02);

    @Test
    public void lineToTheMarkerGoesAwayWithItsInfoWindowAfterThreeSeconds() {
        GoogleMap map = new GoogleMap();
        Marker marker = map.addMarker(new MarkerOptions().position(PET));
        marker.showInfoWindow();

        new AutoHidePolylineHandler(map).show(ME, marker);

        assertEquals(Arrays.asList(ME, PET), map.getPolylines().get(0).getPoints());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertEquals(1, map.getPolylines().size());
        assertTrue(marker.isInfoWindowShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(map.getPolylines().isEmpty());
        assertFalse(marker.isInfoWindowShown());
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void showingAgainReplacesTheLineAndNoMarkerLeavesNone() {
        GoogleMap map = new GoogleMap();
        AutoHidePolylineHandler handler = new AutoHidePolylineHandler(map);
        Marker first = map.addMarker(new MarkerOptions().position(PET));
        Marker second = map.addMarker(new MarkerOptions().position(ME));

        handler.show(PET, first);
        handler.show(PET, second);
        assertEquals(1, map.getPolylines().size());
        assertEquals(Arrays.asList(PET, ME), map.getPolylines().get(0).getPoints());

        handler.show(ME, null);
        assertTrue(map.getPolylines().isEmpty());
    }
}
