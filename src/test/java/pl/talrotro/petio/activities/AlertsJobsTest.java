/*
 * Runs the alert screens, push-driven alert sync and notification settings against a local
 * TrackingServer, logged in as a sample user. Each test gets a fresh copy of the sample data in
 * setUp. A test may edit that copy before logIn starts the server on it, after which edits have no
 * effect. The alert list, its map and the settings rows are driven and read through AppHost's
 * click, swipe, texts and row helpers.
 */
package pl.talrotro.petio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pl.talrotro.petio.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Alert;
import pl.talrotro.trackman.fragments.AlertsFragment;
import pl.talrotro.trackman.sync.firebase.MessagingService;
import server.TrackingServer;

/**
 * The alerts of a device, a push alert and the notification settings, against the stand-in server
 * (the sample data, which a test may change before the server starts).
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private JsonObject data;
    private TrackingServer server;
    private MainActivity activity;
    private AlertsFragment alerts;

    @Before
    public void setUp() throws Exception {
        // This is reloaded before every test, so one test's edits to the data never reach the
        // next.
        data = AppHost.sampleData();
    }

    @After
    public void tearDown() {
        // The server is null when a test fails before logIn.
        if (server != null)
            server.stop();
        host.shutdown();
    }

    private void logIn() throws Exception {
        server = AppHost.startServer(data);
        activity = host.startLoggedIn("anna@example.com", "anna1234");
    }

    /**
     * Taps the alert icon of the device's row in the device list.
     */
    private void openAlerts(String deviceName) throws Exception {
        host.click(AppHost.row(activity.findViewById(R.id.content), deviceName).findViewById(R.id.alerts));
        // The alerts screen opens over the activity's content, so it is read as the top fragment
        // rather than the screen.
        alerts = (AlertsFragment) AppHost.top(activity);
    }

    private RecyclerView alertList() {
        return alerts.getView().findViewById(R.id.list);
    }

    private static void receivePush(String kind) {
        // A fresh MessagingService gets a message whose data carries only the kind. This is the
        // type it acts on.
        Robolectric.buildService(MessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("m1", Collections.singletonMap("kind", kind)));
    }

    @Test
    public void alertsOfADeviceAreListedShownDeletedAndCleared() throws Exception {
        logIn();
        openAlerts("Burek");

        // The times are formatted from the stored alerts with the same DateFormat, so the expected
        // strings follow the test JVM's locale and time zone.
        List<Alert> stored = Configuration.getDbContext(context).getAlertDao().queryForAll();
        // The database context is released after the query and returned to the app.
        Configuration.releaseDbContext();
        DateFormat format = DateFormat.getInstance();
        String exitTime = null, overspeedTime = null;
        for (Alert alert : stored) {
            if (alert.getId() == 2)
                exitTime = format.format(alert.getTime());
            if (alert.getId() == 1)
                overspeedTime = format.format(alert.getTime());
        }
        // Newest first: the exit from the geofence "Home", then the overspeed; the first is selected.
        assertEquals(Arrays.asList("Home", exitTime, "Speed 39 km/h", overspeedTime), AppHost.texts(alertList()));
        GoogleMap map = alerts.getMap();
        // The marker sits on the selected alert, which is the newest one at first.
        assertEquals(new LatLng(52.23366, 21.01905), map.getMarkers().get(0).getPosition());

        // Tapping the second row moves the marker to that alert's position.
        host.click(alertList().getChildAt(1));
        assertEquals(new LatLng(52.23272, 21.01427), map.getMarkers().get(0).getPosition());

        // A swipe from left to right across the first row removes that alert, leaving only the
        // overspeed one.
        AppHost.swipe(alertList(), alertList().getChildAt(0), false);
        host.settle();
        assertEquals(Arrays.asList("Speed 39 km/h", overspeedTime), AppHost.texts(alertList()));

        alerts.getView().findViewById(R.id.clear_alerts).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_alerts_remove_all_message), shadowOf(dialog).getMessage());
        host.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(AppHost.texts(alertList()).isEmpty());
        assertEquals(View.VISIBLE, alerts.getView().findViewById(R.id.alert_list_empty_view).getVisibility());
    }

    @Test
    public void withoutAlertsReadTheDetailsShowTheNoPermissionDialog() throws Exception {
        // ALERTS_READ is removed from the first user's group before the server starts, so the
        // server never grants it.
        data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("userGroup")
                .getAsJsonArray("permissions").remove(new JsonPrimitive("ALERTS_READ"));
        logIn();
        host.click(AppHost.row(activity.findViewById(R.id.content), "Burek"));

        host.click(activity, R.id.device_details_alerts);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_insufficient_privileges_message), shadowOf(dialog).getMessage());
        // The permission dialog shows instead, and no alerts screen is opened on top.
        assertNull(AppHost.top(activity));
    }

    @Test
    public void pushAlertIsSyncedIntoTheOpenList() throws Exception {
        logIn();
        openAlerts("Burek");

        // A new overspeed alert is added on the server for device 1, and a push of the alarms kind
        // then makes the app sync.
        server.raiseAlert(1, "OVERSPEED");
        receivePush(MessagingService.MSG_TYPE_ALARMS);
        host.settle();

        List<String> texts = AppHost.texts(alertList());
        // Each alert shows two texts, a title and a time. The two existing alerts plus the new one
        // give 6. The new one comes first and has the unknown-speed overspeed title.
        assertEquals(6, texts.size());
        assertEquals(activity.getString(R.string.lbl_alert_title_overspeed_unknown), texts.get(0));
    }

    @Test
    public void notificationSettingsAreLoadedChangedAndSaved() throws Exception {
        logIn();
        host.click(activity, R.id.tab_more);
        host.click(activity, R.id.btn_settings);
        host.click(activity, R.id.notification_settings);

        // Each row: the alerts box, then the notifications box; as the server has them.
        assertEquals("[true, true]", boxes(R.id.notification_geofences));
        assertEquals("[true, false]", boxes(R.id.notification_overspeed));
        assertEquals("[false, false]", boxes(R.id.notification_policies));
        assertEquals("[true, true]", boxes(R.id.notification_maintenances));
        // The rows the pet app hides stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.notification_ecu).getVisibility());

        // Overspeed gains notifications, policy gains alerts, and maintenance loses its alerts
        // box.
        box(R.id.notification_overspeed, 2).performClick();
        box(R.id.notification_policies, 1).performClick();
        box(R.id.notification_maintenances, 1).performClick();
        host.click(activity, R.id.confirm);

        // The expected levels are NOTIFICATION when both boxes end ticked and ALERT when only the
        // alerts box is. Maintenance, with its alerts box unticked, is expected to become NONE.
        assertEquals(JsonParser.parseString("{geofence: NOTIFICATION, overspeed: NOTIFICATION, policy: ALERT, maintenance: NONE}"),
                AppHost.fromServer(server, "notificationsettings"));
    }

    private CheckBox box(int rowId, int column) {
        // Column 0 of a row is never read here. Columns 1 and 2 are the alerts and notifications
        // checkboxes.
        return (CheckBox) ((ViewGroup) activity.findViewById(rowId)).getChildAt(column);
    }

    private String boxes(int rowId) {
        // Renders a row as, for example, "[true, false]" (alerts ticked, notifications not) for
        // compact comparisons.
        return Arrays.asList(box(rowId, 1).isChecked(), box(rowId, 2).isChecked()).toString();
    }
}
