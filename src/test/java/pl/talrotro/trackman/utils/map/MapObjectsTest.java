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

@RunWith(RobolectricTestRunner.class)
public class MapObjectsTest {
    private static final LatLng A = new LatLng(52.0, 21.0);
    private static final LatLng B = new LatLng(52.5, 20.5);
    private static final LatLng C = new LatLng(51.5, 21.5);

    @Test
    public void circleBoundsReachTheRadiusOnTheEarthSphere() {
        LatLngBounds bounds = LatLngBoundsUtils.fromCircle(A, 10000);

        // 10 km along a meridian of a 6,371,009 m sphere.
        double dLat = Math.toDegrees(10000 / 6371009.0);
        assertEquals(52.0 + dLat, bounds.northeast.latitude, 1e-9);
        assertEquals(52.0 - dLat, bounds.southwest.latitude, 1e-9);
        double dLng = dLat / Math.cos(Math.toRadians(52.0));
        assertEquals(21.0 + dLng, bounds.northeast.longitude, 1e-6);
        assertEquals(21.0 - dLng, bounds.southwest.longitude, 1e-6);
    }

    @Test
    public void pointBoundsDependOnHowManyPoints() {
        assertNull(LatLngBoundsUtils.fromPoints());
        assertEquals(new LatLngBounds(new LatLng(51.999, 20.999), new LatLng(52.001, 21.001)),
                LatLngBoundsUtils.fromPoints(A));
        assertEquals(new LatLngBounds(new LatLng(51.5, 20.5), new LatLng(52.5, 21.5)),
                LatLngBoundsUtils.fromPoints(A, B, C));
    }

    @Test
    public void polylineDrawsItsPointsAndDropsOnlyTheFirstEqualOne() {
        MapPolyline line = new MapPolyline(Arrays.asList(A, B, A, C), 0xFF00FF00);
        line.removePoint(new LatLng(52.0, 21.0));

        GoogleMap map = new GoogleMap();
        Polyline drawn = (Polyline) line.draw(map);

        assertEquals(Arrays.asList(drawn), map.getPolylines());
        assertEquals(Arrays.asList(B, A, C), drawn.getPoints());
        assertEquals(0xFF00FF00, drawn.getColor());
        assertEquals(12f, drawn.getWidth(), 0);
    }

    @Test
    public void compositeDrawsItsElementsAndMapsThemBothWays() {
        MapPolyline track = new MapPolyline(Arrays.asList(A, B), 0xFFFF0000);
        MapPolyline empty = new MapPolyline(0xFF0000FF);
        MapComposite composite = new MapComposite();
        composite.add(track);
        composite.add(null);
        composite.add(empty);

        GoogleMap map = new GoogleMap();
        Collection<?> drawn = (Collection<?>) composite.draw(map);

        assertEquals(2, map.getPolylines().size());
        assertTrue(drawn.containsAll(map.getPolylines()));
        Polyline trackLine = map.getPolylines().get(0);
        assertSame(track, composite.find(trackLine));
        assertSame(trackLine, composite.find(track));

        composite.remove(null);
        assertEquals(new LatLngBounds(new LatLng(52.0, 20.5), new LatLng(52.5, 21.0)), composite.getBounds());
    }

    @Test
    public void compositeWithoutAnyBoundsHasNone() {
        assertNull(new MapComposite().getBounds());
        assertNull(new MapComposite(Arrays.<IMapObject>asList(new MapPolyline(0))).getBounds());
    }
}
