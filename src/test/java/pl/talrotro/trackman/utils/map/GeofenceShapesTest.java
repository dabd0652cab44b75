/*
 * Robolectric tests of the map shape builders and of the geofence list view model. They check when
 * a circle or polygon builder draws and can be saved, how a polygon keeps only its latest points
 * and takes dragged vertices back, and how selecting a drawn shape raises its fill alpha while the
 * other shapes fall back.
 */
package pl.talrotro.trackman.utils.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.viewmodels.GeofencesListVM;

@RunWith(RobolectricTestRunner.class)
public class GeofenceShapesTest {
    private static final LatLng CENTER = new LatLng(52.0, 21.0);

    private final GoogleMap map = new GoogleMap();

    @Test
    public void circleBuilderDrawsTheCircleWithACentreAndAnEastRadiusMarker() {
        MapCircleBuilder builder = new MapCircleBuilder();
        builder.setRadius(1000);
        // A radius alone is not enough: without a centre the builder cannot be saved and draws no
        // circle.
        assertFalse(builder.canBeSaved());
        builder.draw(map);
        assertTrue(map.getCircles().isEmpty());

        builder.setCenter(CENTER);
        builder.draw(map);
        Circle circle = map.getCircles().get(0);
        assertEquals(CENTER, circle.getCenter());
        assertEquals(1000, circle.getRadius(), 0);
        List<Marker> markers = map.getMarkers();
        // Two markers are expected, the centre first and then the radius handle, which sits east
        // of the centre at about the same latitude.
        assertEquals(2, markers.size());
        assertEquals(CENTER, markers.get(0).getPosition());
        LatLng edge = markers.get(1).getPosition();
        assertTrue(edge.longitude > CENTER.longitude);
        assertEquals(CENTER.latitude, edge.latitude, 0.001);

        // Per the test, a zero radius gives no bounds yet still leaves the builder savable.
        builder.setRadius(0);
        assertNull(builder.getBounds());
        assertTrue(builder.canBeSaved());
    }

    @Test
    public void polygonBuilderKeepsTheLastTwentyPointsAndNeedsThree() {
        MapPolygonBuilder builder = new MapPolygonBuilder();
        builder.addPoint(new LatLng(50, 20));
        builder.addPoint(new LatLng(50, 20.1));
        assertFalse(builder.canBeSaved());
        // Two points plus these 19 make 21, one more than the builder keeps, so the first point
        // (50, 20) is dropped and (50, 20.1) becomes the first vertex.
        for (int i = 2; i <= 20; i++) {
            builder.addPoint(new LatLng(50 + i * 0.01, 20));
        }
        assertTrue(builder.canBeSaved());

        builder.draw(map);
        assertEquals(20, map.getMarkers().size());
        Polygon polygon = map.getPolygons().get(0);
        assertEquals(20, polygon.getPoints().size());
        assertEquals(new LatLng(50, 20.1), polygon.getPoints().get(0));

        // A dragged vertex is written back in its place.
        ((GeofenceUtils.MarkerInfo) map.getMarkers().get(1).getTag()).invokeDragEndListener(new LatLng(51, 21));
        Geofence geofence = builder.build(new Geofence());
        assertEquals(20, geofence.getPoints().size());
        assertEquals(51, geofence.getPoints().get(1).getLatitude(), 0);
        assertEquals(21, geofence.getPoints().get(1).getLongitude(), 0);
    }

    @Test
    public void selectingADrawnGeofenceHighlightsOnlyItsFill() {
        Geofence circle = new Geofence.Builder().id(1).name("a").color(0xFF336699)
                .type(Geofence.Type.CIRCLE).point(52, 21).radius(500).build();
        Geofence polygon = new Geofence.Builder().id(2).name("b").color(0xFFFF0000)
                .type(Geofence.Type.POLYGON).point(50, 20).point(50, 20.1).point(50.1, 20).build();
        GeofencesListVM vm = new GeofencesListVM(RuntimeEnvironment.getApplication());
        vm.addGeofence(circle);
        vm.addGeofence(polygon);
        vm.draw(map);
        Circle drawnCircle = map.getCircles().get(0);
        Polygon drawnPolygon = map.getPolygons().get(0);
        // The drawn fill keeps the geofence's RGB but uses alpha 0x40 in place of 0xFF.
        assertEquals(0x40336699, drawnCircle.getFillColor());
        assertEquals(0x40FF0000, drawnPolygon.getFillColor());

        assertSame(circle, vm.select(drawnCircle));
        // Selection returns the geofence behind the drawn shape and raises its fill alpha to 0xC0.
        assertEquals(0xC0336699, drawnCircle.getFillColor());
        assertSame(polygon, vm.select(drawnPolygon));
        assertEquals(0xC0FF0000, drawnPolygon.getFillColor());
        // Selecting the polygon puts the circle back to the unselected alpha of 0x40, so only one
        // shape is highlighted at a time.
        assertEquals(0x40336699, drawnCircle.getFillColor());
    }
}
