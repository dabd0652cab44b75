/*
 * Tests of composed map objects: a composite draws its non-null elements, maps drawn polylines and
 * their objects to each other, and joins their bounds, while a latest-track object is bounded by
 * its positions.
 */
package pl.talrotro.trackman.utils.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.talrotro.trackman.db.model.Position;

@RunWith(RobolectricTestRunner.class)
public class MapObjectsTest {
    private static final LatLng A = new LatLng(52.0, 21.0);
    private static final LatLng B = new LatLng(52.5, 20.5);

    @Test
    public void compositeDrawsItsElementsAndMapsThemBothWays() {
        MapPolyline track = new MapPolyline(Arrays.asList(A, B), 0xFFFF0000);
        MapPolyline empty = new MapPolyline(0xFF0000FF);
        MapComposite composite = new MapComposite();
        composite.add(track);
        // A null element is accepted and is skipped when drawing.
        composite.add(null);
        composite.add(empty);

        GoogleMap map = new GoogleMap();
        Collection<?> drawn = (Collection<?>) composite.draw(map);

        // The empty polyline is drawn too, so two lines appear for the three added elements.
        assertEquals(2, map.getPolylines().size());
        assertTrue(drawn.containsAll(map.getPolylines()));
        Polyline trackLine = map.getPolylines().get(0);
        assertSame(track, composite.find(trackLine));
        assertSame(trackLine, composite.find(track));

        // Removing null is expected to pass without error.
        composite.remove(null);
        // The bounds join A and B: south-west (52.0, 20.5) takes A's latitude and B's longitude,
        // and north-east (52.5, 21.0) takes B's latitude and A's longitude.
        assertEquals(new LatLngBounds(new LatLng(52.0, 20.5), new LatLng(52.5, 21.0)), composite.getBounds());
    }

    @Test
    public void latestTrackWithItsMarkerHiddenIsBoundedByItsTrail() {
        MapLatestTrack track = new MapLatestTrack(RuntimeEnvironment.getApplication(), 0xFFFF0000, new MapMarker(1L, "Rex", false));
        track.addPosition(new Position(A.latitude, A.longitude));
        track.addPosition(new Position(B.latitude, B.longitude));
        // A null position is ignored, which leaves the bounds to the two trail points.
        track.addPosition(null);
        assertEquals(new LatLngBounds(new LatLng(52.0, 20.5), new LatLng(52.5, 21.0)), track.getBounds());
    }

    @Test
    public void compositeWithoutAnyBoundsHasNone() {
        assertNull(new MapComposite().getBounds());
        // A polyline with no points adds no bounds, so the composite still has none.
        assertNull(new MapComposite(Arrays.<IMapObject>asList(new MapPolyline(0))).getBounds());
    }
}
