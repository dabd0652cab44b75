/*
 * Drives MainActivity under Robolectric against a TrackingServer started for each test from sample
 * JSON, taps views by id, then checks the GoogleMap's shapes and camera and the geofences the
 * server lists. Each test starts with logIn or openGeofencesTab, which set the server and activity
 * fields that tearDown later uses, so a test that calls neither fails in tearDown on a null
 * server. The click and clickRow helpers search the top fragment's view first and then fall back
 * to the activity or the latest dialog, so one id works on whichever layer shows it.
 * serverGeofence reads the server's list afresh each time to check saves and deletions.
 */
package pl.talrotro.petio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pl.talrotro.petio.R;
import pl.talrotro.trackman.dialogs.EditGeofenceDialog;
import pl.talrotro.trackman.dialogs.GeofencesSettingsDialog;
import pl.talrotro.trackman.fragments.DeviceListFragment;
import pl.talrotro.trackman.fragments.EditGeofencePointsFragment;
import pl.talrotro.trackman.fragments.ExtraFragment;
import pl.talrotro.trackman.fragments.GeofencesFragment;
import server.TrackingServer;

/**
 * The geofence jobs as the user runs them from MainActivity against the stand-in server: the
 * geofences screen and its search, adding, editing and deleting a geofence.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceJobsTest {
    /**
     * Expected centre of the first circle drawn from the sample data; the edit test also drags the
     * circle's edge marker relative to it.
     */
    private static final LatLng HOME = new LatLng(52.2297, 21.0122);
    /**
     * Camera bounds expected once the polygon named Field is picked in the search; its northeast
     * corner is also the northeast corner of the frame over all geofences.
     */
    private static final LatLngBounds FIELD = new LatLngBounds(new LatLng(52.25, 21.05), new LatLng(52.26, 21.07));

    private final AppHost host = new AppHost();
    /**
     * Both set by logIn; null until a test calls it.
     */
    private TrackingServer server;
    private MainActivity activity;

    @After
    public void tearDown() {
        // The server is stopped before the host shuts down.
        server.stop();
        host.shutdown();
    }

    @Test
    public void theTabDrawsEveryGeofenceAndSearchCentresOnThePickedOne() throws Exception {
        openGeofencesTab(AppHost.sampleData());
        GoogleMap map = map();
        // The circle's radius is compared with a zero delta, so 150 must come back exactly.
        assertEquals(HOME, map.getCircles().get(0).getCenter());
        assertEquals(150, map.getCircles().get(0).getRadius(), 0);
        assertEquals(3, map.getPolygons().get(0).getPoints().size());
        // Centred on all of them.
        assertEquals(FIELD.northeast, map.getCameraBounds().northeast);
        // Strictly south of the circle's centre: the frame over all geofences reaches past HOME,
        // not just to it.
        assertTrue(map.getCameraBounds().southwest.latitude < HOME.latitude);

        click(R.id.search_geofence);
        // The search button opens GeofencesSettingsDialog as the top fragment; its rows are the
        // geofence names.
        assertTrue(AppHost.top(activity) instanceof GeofencesSettingsDialog);
        clickRow(R.id.geofences_list, "Field");
        // Picking a row frames exactly that geofence's bounds and leaves the map type and the edit
        // button as asserted below.
        assertEquals(FIELD, map.getCameraBounds());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals(View.VISIBLE, AppHost.screen(activity).getView().findViewById(R.id.edit_geofence).getVisibility());
    }

    @Test
    public void withoutGeofenceReadTheScreenIsRefused() throws Exception {
        JsonObject data = AppHost.sampleData();
        // JsonArray.remove(JsonElement) drops the element equal to the parsed string primitive, so
        // the first user's group loses only GEOFENCE_READ.
        data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("userGroup")
                .getAsJsonArray("permissions").remove(new JsonParser().parse("GEOFENCE_READ"));
        openGeofencesTab(data);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_insufficient_privileges_title), shadowOf(refusal).getTitle());
        // The refusal comes before the map is set up, so the fragment's map is still null.
        assertNull(((GeofencesFragment) AppHost.screen(activity)).getMap());
        answer(refusal);
        // Confirming the refusal goes back to the device list.
        assertTrue(AppHost.screen(activity) instanceof DeviceListFragment);

        click(R.id.tab_more);
        click(R.id.geofences);
        // The route through the More tab is refused with the same title and leaves ExtraFragment
        // on screen.
        assertEquals(activity.getString(R.string.alert_insufficient_privileges_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(AppHost.screen(activity) instanceof ExtraFragment);
    }

    @Test
    public void anAddedGeofenceIsSavedToTheServerAndListed() throws Exception {
        openGeofencesTab(AppHost.sampleData());
        click(R.id.add_geofence);
        EditGeofencePointsFragment points = (EditGeofencePointsFragment) AppHost.top(activity);
        // Switching to the polygon type before placing points; the circle type is not used here.
        click(R.id.geofence_type_polygon);
        points.getMap().clickMap(new LatLng(52.30, 21.10));
        points.getMap().clickMap(new LatLng(52.30, 21.12));
        // Two points are not yet a polygon, so confirm stays disabled.
        assertFalse(AppHost.top(activity).getView().findViewById(R.id.confirm).isEnabled());
        points.getMap().clickMap(new LatLng(52.31, 21.11));
        click(R.id.undo_point);
        // Undoing the third point brings the count back to two and confirm is disabled again;
        // re-adding it enables confirm.
        assertFalse(AppHost.top(activity).getView().findViewById(R.id.confirm).isEnabled());
        points.getMap().clickMap(new LatLng(52.31, 21.11));
        click(R.id.confirm);

        assertTrue(AppHost.top(activity) instanceof EditGeofenceDialog);
        name().setText("Garden");
        // The colour swatch sits beside its label in the row under the name.
        ViewGroup colourRow = (ViewGroup) ((ViewGroup) AppHost.top(activity).getView().findViewById(R.id.til_geofence_name).getParent()).getChildAt(1);
        // Child 1 of the row is the swatch; tapping it opens a dialog whose adapter view has the
        // id content.
        host.click(colourRow.getChildAt(1));
        AdapterView<?> colours = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.content);
        // The item id is the colour; only its low 24 bits are saved, as six upper-case hex digits,
        // so an id of 0xFF43A047 would be stored as "43A047".
        long colour = colours.getItemIdAtPosition(2);
        colours.performItemClick(null, 2, colour);
        click(R.id.btn_geofences_devices_choose);
        // Burek is the device with id 1, which is why deviceIds below reads [1].
        clickRow(R.id.list, "Burek");
        answer((AlertDialog) ShadowDialog.getLatestDialog());
        // The dialog's device button sums up the choice as "1 device".
        assertTrue(AppHost.texts(AppHost.top(activity).getView()).contains("1 device"));
        click(R.id.confirm);

        // Read back from the server, not from the app's own list, to prove the save reached it.
        JsonObject saved = serverGeofence("Garden");
        assertEquals(String.format("%06X", colour & 0xFFFFFF), saved.get("color").getAsString());
        assertEquals("[1]", saved.get("deviceIds").toString());
        assertEquals(3, saved.getAsJsonArray("points").size());
        // The sample polygon plus the new one.
        assertEquals(2, map().getPolygons().size());
        click(R.id.search_geofence);
        assertTrue(AppHost.texts(activity.findViewById(R.id.geofences_list)).contains("Garden"));
    }

    @Test
    public void aGeofenceWithoutNameDevicesOrShapeOrWithTooManyPointsIsRefused() throws Exception {
        JsonObject data = AppHost.sampleData();
        JsonArray points = data.getAsJsonArray("geofences").get(2).getAsJsonObject().getAsJsonArray("points");
        // Appends 18 points to the third geofence's shape so it becomes too big for the points
        // editor; longitudes run 21.00 to 21.09 for i below 10, then "21.0" + 12 gives 21.012.
        for (int i = 0; i < 18; i++)
            points.add(new JsonParser().parse("{\"latitude\":52.24,\"longitude\":21.0" + i + "}"));
        openGeofencesTab(data);
        click(R.id.add_geofence);
        // Backing out of the points editor leaves EditGeofenceDialog on top with no shape chosen.
        activity.onBackPressed();
        host.settle();

        name().setText("");
        // The checks come in order, name, then devices, then shape: each confirm sets the error of
        // the first missing field only.
        click(R.id.confirm);
        assertNotNull(((TextInputLayout) AppHost.top(activity).getView().findViewById(R.id.til_geofence_name)).getError());
        name().setText("Garden");
        click(R.id.confirm);
        assertNotNull(((TextView) AppHost.top(activity).getView().findViewById(R.id.btn_geofences_devices_choose)).getError());
        click(R.id.btn_geofences_devices_choose);
        clickRow(R.id.list, "Burek");
        answer((AlertDialog) ShadowDialog.getLatestDialog());
        click(R.id.confirm);
        assertNotNull(((TextView) AppHost.top(activity).getView().findViewById(R.id.btn_geofences_points_choose)).getError());
        assertTrue(AppHost.top(activity) instanceof EditGeofenceDialog);
        // None of the refused confirms sent anything to the server.
        assertNull(serverGeofence("Garden"));

        // Closes the dialog; settle lets the back navigation finish before the map is read.
        activity.onBackPressed();
        host.settle();
        map().clickPolygon(map().getPolygons().get(0));
        click(R.id.edit_geofence);
        click(R.id.btn_geofences_points_choose);
        // Opening the points editor for the oversized shape shows this alert first.
        AlertDialog tooMany = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_geofence_too_many_points_title), shadowOf(tooMany).getTitle());
        answer(tooMany);
        GoogleMap editor = ((EditGeofencePointsFragment) AppHost.top(activity)).getMap();
        // After the alert the editor starts with no markers at all, and with no points confirm
        // stays disabled.
        assertTrue(editor.getMarkers().isEmpty());
        assertFalse(AppHost.top(activity).getView().findViewById(R.id.confirm).isEnabled());
    }

    @Test
    public void editedAndDeletedGeofencesReachTheServerAndTheList() throws Exception {
        logIn(AppHost.sampleData());
        click(R.id.tab_more);
        // Reaching the tab from the More screen rather than the tab bar.
        click(R.id.geofences);
        map().clickCircle(map().getCircles().get(0));
        // Edit is reached here through the options menu; the settle below lets the dialog open
        // before its fields are read.
        shadowOf(activity).clickMenuItem(R.id.edit_geofence);
        host.settle();
        name().setText("House");
        // Home is for all devices, which the dialog does not show: it asks for some.
        click(R.id.btn_geofences_devices_choose);
        clickRow(R.id.list, "Mruczek");
        answer((AlertDialog) ShadowDialog.getLatestDialog());
        click(R.id.btn_geofences_points_choose);
        GoogleMap editor = ((EditGeofencePointsFragment) AppHost.top(activity)).getMap();
        // The edge marker 0.01 degree north of the centre: 1111.95 m on the 6,371,009 m sphere.
        editor.dragMarker(editor.getMarkers().get(1), new LatLng(HOME.latitude + 0.01, HOME.longitude));
        // The first confirm leaves the points editor, the second saves the dialog.
        click(R.id.confirm);
        click(R.id.confirm);

        JsonObject edited = serverGeofence("House");
        // Stored in whole metres: 1111.95 comes back as 1111 under a zero delta.
        assertEquals(1111, edited.get("radius").getAsDouble(), 0);
        // Mruczek is device 2; the chosen device replaces the all-devices setting.
        assertEquals("[2]", edited.get("deviceIds").toString());
        assertEquals(1111, map().getCircles().get(0).getRadius(), 0);

        map().clickPolygon(map().getPolygons().get(0));
        shadowOf(activity).clickMenuItem(R.id.remove_geofence);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the geofence picked, Field, through the string's format argument.
        assertEquals(activity.getString(R.string.alert_delete_geofence_message, "Field"), shadowOf(confirm).getMessage());
        answer(confirm);
        assertNull(serverGeofence("Field"));
        // Field was the only polygon, so none remains, while the HOME circle, renamed House, is
        // left.
        assertTrue(map().getPolygons().isEmpty());
        assertEquals(1, map().getCircles().size());
    }

    @Test
    public void aGeofencePickedAfterTheListReloadedIsStillCentred() throws Exception {
        openGeofencesTab(AppHost.sampleData());
        map().clickPolygon(map().getPolygons().get(0));
        click(R.id.edit_geofence);
        name().setText("Meadow");
        // The search opens while the save is on its way; the list reloads when it arrives.
        AppHost.top(activity).getView().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        host.click(AppHost.screen(activity).getView().findViewById(R.id.search_geofence));
        clickRow(R.id.geofences_list, "Meadow");
        // The renamed geofence still frames Field's bounds after the list reloads.
        assertEquals(FIELD, map().getCameraBounds());
    }

    private void logIn(JsonObject data) throws Exception {
        // The server must be running before the activity starts, since login talks to it at once.
        server = AppHost.startServer(data);
        activity = host.startLoggedIn("anna@example.com", "anna1234");
    }

    private void openGeofencesTab(JsonObject data) throws Exception {
        logIn(data);
        click(R.id.tab_geofences);
    }

    /**
     * The geofence of that name as the server now lists it to the app's session, or null.
     */
    private JsonObject serverGeofence(String name) throws Exception {
        // Lists the server's geofences on each call; the first exact match on geofenceName wins,
        // and null means none.
        for (JsonElement geofence : AppHost.fromServer(server, "geofences").getAsJsonArray())
            if (name.equals(geofence.getAsJsonObject().get("geofenceName").getAsString()))
                return geofence.getAsJsonObject();
        return null;
    }

    private void click(int id) throws Exception {
        Fragment top = AppHost.top(activity);
        // The top fragment may be absent, or its view may lack the id; then the activity's view
        // tree is searched.
        View view = top != null ? top.getView().findViewById(id) : null;
        host.click(view != null ? view : activity.findViewById(id));
    }

    /**
     * Taps the row showing the text in the list of that id, on the screen or in the latest dialog.
     */
    private void clickRow(int listId, String text) throws Exception {
        Fragment top = AppHost.top(activity);
        View list = top != null ? top.getView().findViewById(listId) : null;
        // With no list of that id on the top fragment, the latest dialog must hold it.
        host.click(AppHost.row(list != null ? list : ShadowDialog.getLatestDialog().findViewById(listId), text));
    }

    /**
     * Taps the positive button of the dialog; its click reaches the app through the main looper.
     */
    private void answer(AlertDialog dialog) throws Exception {
        host.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private EditText name() {
        // Child 0 of the TextInputLayout holds the EditText of the name.
        return (EditText) ((ViewGroup) AppHost.top(activity).getView().findViewById(R.id.til_geofence_name)).getChildAt(0);
    }

    private GoogleMap map() {
        // Casts the current screen, so it is only valid while the geofences tab is shown.
        return ((GeofencesFragment) AppHost.screen(activity)).getMap();
    }
}
