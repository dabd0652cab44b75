/*
 * Runs the live map, history map and statistics screens through MainActivity under Robolectric,
 * reading the results back from the GoogleMap, the app's database and the texts on screen. setUp
 * clears any leftover database helper, starts a TrackingServer with the sample data, grants fine
 * location and puts the user at ME before the activity is built, so the first location fix is
 * there when the maps open. positionsOf reads Burek's stored track, changeOnServer changes a
 * device through HTTP as another client would, and followStart with followedTrack gives the part
 * of the track the history map should show while following.
 */
package pl.talrotro.petio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.apptik.widget.MultiSlider;
import pl.talrotro.petio.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Position;
import pl.talrotro.trackman.fragments.MapFragment;
import pl.talrotro.trackman.fragments.OfflineMapFragment;
import pl.talrotro.trackman.utils.LoadingPositionsLock;
import pl.talrotro.trackman.views.PeriodSelector;
import server.TrackingServer;

/**
 * Maps and statistics as the user runs them: the live map tab, a pet's history map and its
 * statistics, read back from the GoogleMap stand-in. The user stands at 52.23 N, 21.02 E.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsAndStatsJobsTest {
    /**
     * Every distance in the snippets below is measured from here.
     */
    private static final LatLng ME = new LatLng(52.23, 21.02);
    // The last positions of Burek (device 1) and Mruczek (device 2) in the sample data.
    private static final LatLng BUREK = new LatLng(52.2297, 21.0242);
    /**
     * Compared with assertNear, which allows 1e-6 degrees in each coordinate.
     */
    private static final LatLng MRUCZEK = new LatLng(52.226, 21.0225);

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private TrackingServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Holders that earlier tests never released keep their helper, and with it their database.
        OpenHelperManager.setHelper(null);
        server = AppHost.startServer();
        // Permission and location are set before the activity is built so the maps get a fix
        // straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        moveTo(ME);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        host.settle();
    }

    @After
    public void tearDown() {
        server.stop();
        host.shutdown();
    }

    private void moveTo(LatLng where) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(where.latitude);
        location.setLongitude(where.longitude);
        // Timed now, so the location is current when the app reads it.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private static GoogleMap map(Fragment screen) {
        return ((MapFragment) screen).getMap();
    }

    private static List<LatLng> points(GoogleMap map) {
        // All polylines' points in drawing order, flattened into one list.
        List<LatLng> points = new ArrayList<>();
        for (Polyline line : map.getPolylines())
            points.addAll(line.getPoints());
        return points;
    }

    private List<Position> positionsOf(long deviceId) {
        try {
            // From the epoch to Long.MAX_VALUE, so every stored position of the device; the
            // context is released in finally even if the query throws.
            return Configuration.getDbContext(context).getPositionDao()
                    .queryForAllArchivePositions(deviceId, new Date(0), new Date(Long.MAX_VALUE));
        } finally {
            Configuration.releaseDbContext();
        }
    }

    /** Another phone of the same account changes a device (the app's session cookie is the JVM's). */
    private void changeOnServer(String method, long deviceId, String json) throws Exception {
        // Sent to devices/{id} under the server's base URL: PUT with a JSON body, DELETE with
        // none.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "devices/" + deviceId).openConnection();
        connection.setRequestMethod(method);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(json.getBytes("UTF-8"));
        }
        // getResponseCode sends the request, and anything but 200 fails the test.
        assertEquals(200, connection.getResponseCode());
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-6);
        assertEquals(expected.longitude, actual.longitude, 1e-6);
    }

    /** Picks a whole day in the shown period dialog and saves it. */
    private void chooseDay(Date day, int selectorId) throws Exception {
        // The selector must already be shown, since it is found in the activity's views.
        PeriodSelector selector = (PeriodSelector) activity.findViewById(selectorId);
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        ((DatePicker) selector.findViewById(R.id.history_old_picker))
                .updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        MultiSlider hours = (MultiSlider) selector.findViewById(R.id.hours_selector);
        hours.getThumb(0).setValue(0);
        hours.getThumb(1).setValue(96);
        host.click(activity, R.id.confirm);
    }

    @Test
    public void liveMapShowsEachPetWithItsDistanceAndJoinsATappedOneToTheUser() throws Exception {
        host.logIn(activity, "anna@example.com", "anna1234");
        host.click(activity, R.id.tab_map);
        GoogleMap map = map(AppHost.screen(activity));

        Marker burek = AppHost.marker(map, "Burek");
        assertNear(BUREK, burek.getPosition());
        assertNear(MRUCZEK, AppHost.marker(map, "Mruczek").getPosition());
        // 0.29 km: Burek is 0.0042 degrees east and 0.0003 south of ME; at 52.23 N that is about
        // 0.286 km east and 0.033 km south, about 0.288 km in all.
        assertEquals("Speed: 39 km/h\n0.29 km from you", burek.getSnippet());
        assertEquals(List.of("Burek", "Speed: 39 km/h\n0.29 km from you"),
                AppHost.texts(map.getInfoWindowAdapter().getInfoContents(burek)));

        map.clickMarker(burek);
        host.settle();
        assertTrue(AppHost.marker(map, "Burek").isInfoWindowShown());
        // Tapping a marker adds a line from the user to the pet as the last polyline and centres
        // the camera on the pet.
        assertEquals(List.of(ME, burek.getPosition()), map.getPolylines().get(map.getPolylines().size() - 1).getPoints());
        assertNear(BUREK, map.getCameraBounds().getCenter());
        host.idleFor(3);
        // After the idle the line to the user is gone from every polyline.
        assertFalse(points(map).contains(ME));

        // The user walks up to the dog: the snippets follow.
        moveTo(new LatLng(52.2297, 21.0235));
        host.settle();
        assertEquals("Speed: 39 km/h\n0.05 km from you", AppHost.marker(map, "Burek").getSnippet());
    }

    @Test
    public void liveMapLeftBeforeItsLocationClientConnectsStopsListening() throws Exception {
        host.logIn(activity, "anna@example.com", "anna1234");
        host.click(activity, R.id.tab_map);
        // Leaves the map tab in the background before the quick return below.
        controller.pause().stop();
        // Back for a moment only: gone again before the location client has connected.
        controller.start().resume().pause().stop();
        controller.start().resume();
        host.settle();
        controller.pause();
        // After the final pause no location listener may stay registered, however the earlier
        // starts and stops overlapped.
        assertTrue(shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void liveMapFollowsThePetChosenInItsDialogThroughEachRefresh() throws Exception {
        host.logIn(activity, "anna@example.com", "anna1234");
        host.click(activity, R.id.tab_map);
        host.click(activity, R.id.map_search_device);
        host.click(AppHost.row(activity.getWindow().getDecorView(), "Mruczek"));
        GoogleMap map = map(AppHost.screen(activity));
        // Choosing Mruczek in the search dialog centres the camera on him.
        assertNear(MRUCZEK, map.getCameraBounds().getCenter());

        // Burek is renamed elsewhere; the next refresh, one map interval later, shows it while the
        // map stays on Mruczek.
        changeOnServer("PUT", 1, "{\"deviceName\":\"Reksio\",\"color\":\"E53935\",\"deviceModelId\":1,\"iconId\":1}");
        // Waits exactly one refresh interval as stored in the preferences.
        host.idleFor(Configuration.getPrefs(context).getMapRefreshInterval());
        assertNull(AppHost.marker(map, "Burek"));
        assertNotNull(AppHost.marker(map, "Reksio"));
        assertNear(MRUCZEK, map.getCameraBounds().getCenter());

        host.click(activity, R.id.map_search_device);
        host.click(activity, R.id.btn_map_live_stop_following);
        // Including ME changes nothing, so the user is already inside the frame once following
        // stops.
        assertEquals(map.getCameraBounds(), map.getCameraBounds().including(ME));
    }

    @Test
    public void mapTypeChosenInTheSettingsIsTheMapsUntilTheMapButtonChangesIt() throws Exception {
        host.logIn(activity, "anna@example.com", "anna1234");
        host.click(activity, R.id.tab_more);
        host.click(activity, R.id.btn_settings);
        host.click(activity, R.id.map_settings);
        host.click(activity, R.id.map_type_hybrid);
        host.click(activity, R.id.confirm);

        host.click(activity, R.id.tab_map);
        GoogleMap map = map(AppHost.screen(activity));
        // The type saved in the map settings is the one the tab opens with.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        host.click(activity, R.id.change_map_type);
        // One press of the map button goes from hybrid to satellite.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    /**
     * The start of the window the history map follows, taken right when it opens: 6 hours (the pet
     * app's default) back from the whole hour, but not before midnight.
     */
    private static Date followStart() {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Clamped at midnight: opened at 15:20 the window starts at 09:00, opened at 04:10 it
        // starts at 00:00 of the same day.
        start.set(Calendar.HOUR_OF_DAY, Math.max(0, start.get(Calendar.HOUR_OF_DAY) - 6));
        return start.getTime();
    }

    /** Burek's track while followed from the given start. */
    private List<LatLng> followedTrack(Date start) {
        List<LatLng> track = new ArrayList<>();
        for (Position position : positionsOf(1))
            if (!position.getDeviceTime().before(start))
                track.add(position.toLatLng());
        return track;
    }

    private void openBurek() throws Exception {
        host.logIn(activity, "anna@example.com", "anna1234");
        // Opens Burek's details from the device list.
        host.click(AppHost.row(activity.getWindow().getDecorView(), "Burek"));
    }

    @Test
    public void historyMapDrawsTheTrackSyncedPageByPageAndFollowsThePet() throws Exception {
        openBurek();
        // performClick and a single idle of the main looper rather than the click helper, so the
        // loading spinner can be seen before the sync ends.
        activity.findViewById(R.id.device_details_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Taken just after the map opened, to match the window it follows.
        Date start = followStart();
        assertTrue(AppHost.top(activity) instanceof OfflineMapFragment);
        assertTrue(AppHost.spinnerShown());
        host.settle();
        assertFalse(AppHost.spinnerShown());

        // All 16 positions came, 5 a page; the track holds those of the follow window.
        assertEquals(16, positionsOf(1).size());
        GoogleMap map = map(AppHost.top(activity));
        assertEquals(followedTrack(start), points(map));
        // The pet's marker sits on his newest position and the camera is centred on it.
        assertNear(BUREK, AppHost.marker(map, "Burek").getPosition());
        assertNear(BUREK, map.getCameraBounds().getCenter());

        // Zoomed out to the whole city, only the newest point stays.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(52.1, 20.9), new LatLng(52.4, 21.2)), 0));
        host.settle();
        int shown = 0;
        for (Marker marker : map.getMarkers())
            shown += marker.isVisible() && !"Burek".equals(marker.getTitle()) ? 1 : 0;
        assertEquals(1, shown);
    }

    @Test
    public void historyPeriodChosenInItsDialogRedrawsTheTrackUntilFollowingAgain() throws Exception {
        openBurek();
        host.click(activity, R.id.device_details_map);
        Date start = followStart();
        // The first stored position, whose day is chosen below.
        Position first = positionsOf(1).get(0);

        host.click(activity, R.id.map_time_settings);
        chooseDay(first.getDeviceTime(), R.id.offline_map_period_selector);
        GoogleMap map = map(AppHost.top(activity));
        List<LatLng> points = points(map);
        // The track drawn for that day begins with that first position.
        assertEquals(first.toLatLng(), points.get(0));
        // The first day holds the first position and, unless midnight falls between, the second.
        assertTrue(points.size() <= 2);
        // The pet's marker moves to the last point of the chosen period.
        assertEquals(points.get(points.size() - 1), AppHost.marker(map, "Burek").getPosition());

        host.click(activity, R.id.menu_item_follow);
        assertNear(BUREK, AppHost.marker(map, "Burek").getPosition());
        // Following again drops the chosen period and redraws the follow window's track.
        assertEquals(followedTrack(start), points(map));
    }

    @Test
    public void historyOfAPetGoneFromTheAccountIsRefusedWithItsDialog() throws Exception {
        host.logIn(activity, "anna@example.com", "anna1234");
        changeOnServer("DELETE", 1, null);
        // Burek is still listed: the user opens his map before the details' refresh ends.
        AppHost.row(activity.getWindow().getDecorView(), "Burek").performClick();
        host.idle();
        host.click(activity, R.id.device_details_map);

        assertEquals(activity.getString(R.string.alert_access_denied_message_device),
                AppHost.dialogMessage());
        assertFalse(AppHost.spinnerShown());
    }

    @Test
    public void loadingLockTakenTwiceLeavesNoDialogOnceUnlocked() {
        LoadingPositionsLock lock = new LoadingPositionsLock(activity);
        // Locked twice and unlocked once, and the spinner must still be hidden.
        lock.lockUi();
        lock.lockUi();
        lock.unlockUi();
        assertFalse(AppHost.spinnerShown());
    }

    @Test
    public void demoHistoryMapClosesItsLoadingDialog() throws Exception {
        host.logIn(activity, "@@/dm/root", "demo");
        // A demo device's name is read from the local database, since the demo data is made on
        // login.
        String name = Configuration.getDbContext(context).getDeviceDao().queryForAll().get(0).getName();
        Configuration.releaseDbContext();
        host.click(AppHost.row(activity.getWindow().getDecorView(), name));
        host.click(activity, R.id.device_details_map);

        assertTrue(AppHost.top(activity) instanceof OfflineMapFragment);
        // The demo's history map opens without a loading spinner left behind.
        assertFalse(AppHost.spinnerShown());
    }

    @Test
    public void statsGiveTimePerSpeedClassAndDistanceOfTheChosenPeriod() throws Exception {
        openBurek();
        host.click(activity, R.id.iv_pet_stats);

        // The last 24 hours: the walk 22 hours ago, then the morning's walks and runs.
        List<Position> positions = positionsOf(1);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy H:mm", Locale.US);
        List<String> texts = AppHost.texts(AppHost.screen(activity).getView());
        // Positions 3 to 15 make up the last 24 hours, so they give the start and end shown and
        // the 2.04 km.
        assertEquals(List.of("Share", "Burek", "Choose the period", "Rest", "00:00", "Walk", "20:40", "Run", "01:15",
                "Start", format.format(positions.get(3).getDeviceTime()),
                "End", format.format(positions.get(15).getDeviceTime()), "Distance", "2.04 km"), texts.subList(0, 15));
        GoogleMap map = map(AppHost.screen(activity));
        // 13 points: positions 3 to 15 inclusive.
        assertEquals(13, map.getPolylines().get(0).getPoints().size());

        host.click(activity, R.id.pet_stats_select_period);
        // Switching the statistics to the day of the first stored position.
        chooseDay(positions.get(0).getDeviceTime(), R.id.pet_stats_period_selector);
        texts = AppHost.texts(AppHost.screen(activity).getView());
        assertEquals(format.format(positions.get(0).getDeviceTime()), texts.get(texts.indexOf("Start") + 1));
        // No running time falls in that day.
        assertEquals("00:00", texts.get(texts.indexOf("Run") + 1));
        // The statistics map's track now starts at that first position.
        assertEquals(positions.get(0).toLatLng(), map(AppHost.screen(activity)).getPolylines().get(0).getPoints().get(0));
    }

    @Test
    public void statsOfAPetGoneFromTheAccountAreClearedByTheNextDeviceSync() throws Exception {
        openBurek();
        host.click(activity, R.id.iv_pet_stats);
        changeOnServer("DELETE", 1, null);
        // A forced device sync notices the deletion on the server.
        Configuration.getSyncManager(context).startDevicesSync(true);
        host.settle();

        // The deleted pet's distance is gone from the statistics screen.
        assertFalse(AppHost.texts(AppHost.screen(activity).getView()).contains("2.04 km"));
    }

    @Test
    public void periodUpToNewYearsMidnightEndsAtTheEndOfItsDay() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        PeriodSelector selector = new PeriodSelector(activity);
        // A three-hour period ending at midnight, on the change of the year.
        selector.setStart(format.parse("2024-12-31 21:00"));
        selector.setEnd(format.parse("2025-01-01 00:00"));

        assertEquals(format.parse("2024-12-31 21:00"), selector.getStart());
        // Both ends come back exactly as set, and the end stays at midnight of the new year's day.
        assertEquals(format.parse("2025-01-01 00:00"), selector.getEnd());
    }
}
