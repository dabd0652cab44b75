/*
 * Runs device management through MainActivity under Robolectric, with a TrackingServer started
 * from the sample JSON, which a test may change first through item and removeDevicesOf. start
 * starts the server, builds the activity, settles and logs in; tests then tap through the device
 * list, the details pager, the edit dialog, the photo crop flow and the add-device dialog. Results
 * are checked in the screen texts via AppHost, in the server's stored JSON via AppHost.fromServer,
 * in the local database through dbDevice, and in toasts and started intents. The controller field
 * is kept so that tests can pause, resume or rebuild the activity partway through.
 */
package pl.talrotro.petio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import pl.talrotro.androidcommons.adapters.DrawableAdapter;
import pl.talrotro.androidcommons.dialogs.GridDialog;
import pl.talrotro.androidcommons.views.LabeledSeekBar;
import pl.talrotro.petio.R;
import pl.talrotro.petio.dialogs.PetEditDeviceDialog;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.model.BleDevice;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.dialogs.SuperStatusDialog;
import pl.talrotro.trackman.fragments.BrowseDevicesFragment;
import pl.talrotro.trackman.fragments.DeviceListFragment;
import server.TrackingServer;

/**
 * The device jobs as a user runs them from MainActivity, against the stand-in server: the list, the
 * details pager, editing, the pet photo and adding a tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Rejected by the app as an invalid IMEI in addsAGpsTrackerByImeiAfterAnUnknownOne.
     */
    private static final String UNKNOWN_IMEI = "12345";
    /**
     * Accepted by the app, which then opens the edit dialog for the new tracker.
     */
    private static final String NEW_IMEI = "356938035640001";

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private TrackingServer server;
    /**
     * Kept by start so tests can pause, resume or destroy the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        // Null when a test never starts a server, as in
        // aSeekBarWithoutAValueFormatShowsThePlainNumber.
        if (server != null)
            server.stop();
        host.shutdown();
    }

    /**
     * The sample data, to be changed by a test before the server starts.
     */
    private static JsonObject item(JsonObject data, String array, long id) {
        // A linear search by numeric id that returns the element itself, so a property added to it
        // changes data before the server is started with it.
        for (JsonElement e : data.getAsJsonArray(array))
            if (e.getAsJsonObject().get("id").getAsLong() == id)
                return e.getAsJsonObject();
        // Fails the test, naming the array and the id that was not found.
        throw new AssertionError(array + " " + id);
    }

    /**
     * Takes the account's devices away, and them from its geofences.
     */
    private static void removeDevicesOf(JsonObject data, long accountId) {
        JsonArray devices = data.getAsJsonArray("devices");
        // Walks backwards so that removing index i does not shift entries not yet visited; a
        // forward walk would skip the entry after each removal.
        for (int i = devices.size() - 1; i >= 0; i--) {
            JsonObject device = devices.get(i).getAsJsonObject();
            if (device.get("accountId").getAsLong() == accountId) {
                devices.remove(i);
                for (JsonElement geofence : data.getAsJsonArray("geofences"))
                    geofence.getAsJsonObject().getAsJsonArray("deviceIds").remove(device.get("id"));
            }
        }
    }

    private static String time(long millis) {
        // For example, 0 ms formats as "1970-01-01T00:00:00+0000", always in UTC whatever the
        // host's zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private void start(JsonObject data, String email, String password) throws Exception {
        // The server is started before the activity, because setting up the activity and logging
        // in both reach it.
        server = AppHost.startServer(data);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets the first screen come up before the login fields are used.
        host.settle();
        host.logIn(activity, email, password);
    }

    private void startAsAnna() throws Exception {
        start(AppHost.sampleData(), "anna@example.com", "anna1234");
    }

    private Device dbDevice(long id) {
        try {
            // Returns null when no row has that id, which swipingDeletesADeviceOnTheServerAndATag
            // relies on; the finally block releases the database context even when the query
            // throws.
            return Configuration.getDbContext(context).getDeviceDao().queryForId(id);
        } finally {
            Configuration.releaseDbContext();
        }
    }

    /**
     * A tag paired on this phone, as pairing leaves it.
     */
    private void pairTag() {
        IDbContext db = Configuration.getDbContext(context);
        // Owned by the user id saved in the preferences, so this has to run after the login.
        db.getBleDeviceDao().create(new BleDevice(Configuration.getPrefs(context).getUserId(), "00:11:22:33:44:55", "Kitty tag", "iTrack"));
        Configuration.releaseDbContext();
    }

    private static void pick(Dialog dialog, int position) {
        // getChildAt counts only laid-out children, so position matches the adapter position only
        // while the grid is scrolled to its top and that item is on screen.
        GridView grid = (GridView) dialog.findViewById(pl.talrotro.androidcommons.R.id.content);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    private void openEditOf(String name) throws Exception {
        // The details, the settings sheet and its edit button, each opened by the click before it.
        host.click(AppHost.row(activity.findViewById(R.id.list), name));
        host.click(activity, R.id.pet_details_settings);
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.edit_device));
    }

    @Test
    public void listShowsGpsDevicesAndTagsAndTheIconTogglesADevice() throws Exception {
        startAsAnna();
        pairTag();
        host.click(activity, R.id.tab_devices);

        List<String> texts = AppHost.texts(activity);
        // The indexOf comparisons check the order of the section headers and the rows on screen.
        assertTrue(texts.indexOf("All devices") < texts.indexOf("Burek"));
        assertTrue(texts.indexOf("Mruczek") < texts.indexOf("Bluetooth tags"));
        assertTrue(texts.indexOf("Bluetooth tags") < texts.indexOf("Kitty tag"));

        View icon = AppHost.row(activity.findViewById(R.id.list), "Mruczek").findViewById(R.id.device_icon);
        assertTrue(icon.isSelected());
        // Tapping the icon flips the device's active flag in the database, where id 2 is the
        // device shown as "Mruczek", and the icon's selected state follows it.
        host.click(icon);
        assertFalse(dbDevice(2).isActive());
        assertFalse(AppHost.row(activity.findViewById(R.id.list), "Mruczek").findViewById(R.id.device_icon).isSelected());
        host.click(AppHost.row(activity.findViewById(R.id.list), "Mruczek").findViewById(R.id.device_icon));
        assertTrue(dbDevice(2).isActive());
    }

    @Test
    public void blockedDeviceRowTakesNoTap() throws Exception {
        JsonObject data = AppHost.sampleData();
        // Set before the server starts, so the device arrives blocked at login.
        item(data, "devices", 2).addProperty("blocked", true);
        start(data, "anna@example.com", "anna1234");
        View list = activity.findViewById(R.id.list);
        View row = AppHost.row(list, "Mruczek");

        // x is the middle of the row's width; y is the middle of the row in the list's
        // coordinates, since the events are dispatched to the list.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Real touch events instead of performClick, so the list's own touch handling decides; the
        // up event 50 ms after the down makes a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
        // Still on the list screen, so the tap opened nothing.
        assertTrue(AppHost.screen(activity) instanceof DeviceListFragment);
    }

    @Test
    public void swipingDeletesADeviceOnTheServerAndATag() throws Exception {
        startAsAnna();
        pairTag();
        host.click(activity, R.id.tab_devices);
        View list = activity.findViewById(R.id.list);

        // The last argument sets the swipe direction; the device must be gone from the screen,
        // from the server and from the local database.
        AppHost.swipe(list, AppHost.row(list, "Mruczek"), true);
        host.settle();
        assertFalse(AppHost.texts(activity).contains("Mruczek"));
        assertTrue(AppHost.texts(activity).contains("Burek"));
        assertNull(AppHost.fromServer(server, "devices/2"));
        assertNull(dbDevice(2));

        // BleService deletes the tag on its own thread, which settle() waits for too.
        AppHost.swipe(list, AppHost.row(list, "Kitty tag"), false);
        host.settle();
        assertFalse(AppHost.texts(activity).contains("Kitty tag"));
        assertTrue(AppHost.texts(activity).contains("No Bluetooth tags yet"));
    }

    @Test
    public void rateCellOpensTheStoreOrAMailAndStepsAside() throws Exception {
        // A next rate time one second in the past makes the rating question show at start.
        Configuration.getPrefs(context).setNextRateTime(new Date(System.currentTimeMillis() - 1000));
        startAsAnna();
        String question = "Do you like " + activity.getString(R.string.app_name) + "?";
        assertTrue(AppHost.texts(activity).contains(question));

        // Feedback: a mail now, the question again in a week.
        activity.findViewById(R.id.btn_feedback).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(AppHost.texts(activity).contains(question));
        long week = TimeUnit.DAYS.toMillis(7);
        long next = Configuration.getPrefs(context).getNextRateTime().getTime();
        // The next time must be a week ahead, within a minute's tolerance.
        assertTrue(Math.abs(next - System.currentTimeMillis() - week) < 60000);

        // Set in the past again to bring the question back for the rate button.
        Configuration.getPrefs(context).setNextRateTime(new Date(System.currentTimeMillis() - 1000));
        host.click(activity, R.id.tab_devices);
        activity.findViewById(R.id.btn_rate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=pl.talrotro.petio"), store.getData());
        // Revisiting the tab shows the question is gone after the store was opened.
        host.click(activity, R.id.tab_devices);
        assertFalse(AppHost.texts(activity).contains(question));
    }

    @Test
    public void demoAccountShowsItsNoticeOverTheDeletionWarning() throws Exception {
        JsonObject data = AppHost.sampleData();
        // Account 2 loses its devices, is marked as never having had one, and is registered now.
        removeDevicesOf(data, 2);
        item(data, "users", 2).addProperty("hadAnyDevice", false);
        item(data, "users", 2).addProperty("registrationTime", time(System.currentTimeMillis()));
        // Copies user 1's acceptedRules onto user 2.
        item(data, "users", 2).add("acceptedRules", item(data, "users", 1).get("acceptedRules"));
        server = AppHost.startServer(data);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle();
        host.click(activity, R.id.btn_demo);
        activity.findViewById(R.id.cb_accept).performClick();
        host.click(activity, R.id.btn_accept);

        assertTrue(AppHost.texts(activity).contains("This is a demo account of " + activity.getString(R.string.app_name) + "."));
    }

    @Test
    public void accountWithoutDevicesIsWarnedOfItsDeletion() throws Exception {
        JsonObject data = AppHost.sampleData();
        removeDevicesOf(data, 1);
        item(data, "users", 1).addProperty("hadAnyDevice", false);
        // Registered ten days back, which yields the 20 days left in the message below.
        item(data, "users", 1).addProperty("registrationTime", time(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10)));
        start(data, "anna@example.com", "anna1234");

        assertTrue(AppHost.texts(activity).contains("An account with no device is deleted in 20 days."));
        assertTrue(AppHost.texts(activity).contains("No GPS devices yet"));
        // AppHost.find locates the view by its text.
        AppHost.find(activity.getWindow().getDecorView(), "Go to shop").performClick();
        assertEquals(Uri.parse(activity.getString(R.string.misc_shop_url)), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void endingSubscriptionIsToldOnce() throws Exception {
        JsonObject data = AppHost.sampleData();
        // A date of today's, which the server does not move.
        data.remove("timeBase");
        // Ends three days ahead, for the first device only.
        item(data, "devices", 1).addProperty("validTo", time(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3)));
        start(data, "anna@example.com", "anna1234");

        Dialog alert = ShadowDialog.getLatestDialog();
        List<String> alertTexts = AppHost.texts(alert.getWindow().getDecorView());
        assertTrue(alertTexts.contains("Subscription ends soon"));
        // Index 1 is the message under the title; it lists Burek and not Mruczek.
        assertTrue(alertTexts.get(1).startsWith("Burek: Subscription valid until"));
        assertFalse(alertTexts.get(1).contains("Mruczek"));
        ((android.app.AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button records in the database that the alert was shown, so opening the
        // devices tab again shows no alert.
        assertTrue(dbDevice(1).wasExpirationAlertShown());

        host.click(activity, R.id.tab_devices);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void detailsPageThroughTheDevicesAndDialTheirSim() throws Exception {
        startAsAnna();
        host.click(AppHost.row(activity.findViewById(R.id.list), "Burek"));
        assertTrue(AppHost.screen(activity) instanceof BrowseDevicesFragment);
        View pager = activity.findViewById(R.id.pager);
        assertTrue(AppHost.texts(activity).contains("Burek"));

        // Dials the SIM number of the device on the current page.
        activity.findViewById(R.id.iv_phone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+48500100200"), dial.getData());

        // Pages forward to the next device.
        AppHost.swipe(pager, pager, true);
        host.settle();
        assertTrue(AppHost.texts(activity).contains("Mruczek"));
        assertFalse(AppHost.texts(activity).contains("Burek"));
        // Mruczek's tracker has no SIM number.
        activity.findViewById(R.id.iv_phone).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The first text of the alert is its title.
        assertEquals(activity.getString(R.string.alert_unknown_phone_number_title),
                AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));

        AppHost.swipe(pager, pager, false);
        host.settle();
        assertTrue(AppHost.texts(activity).contains("Burek"));
    }

    @Test
    public void detailsPagerDropsADeviceRemovedWhileAway() throws Exception {
        startAsAnna();
        host.click(AppHost.row(activity.findViewById(R.id.list), "Burek"));
        controller.pause();
        // Removed elsewhere meanwhile (on the web panel, say).
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "devices/1").openConnection();
        c.setRequestMethod("DELETE");
        // The cookie carries the app's own session id from the preferences, so the server takes
        // the DELETE as coming from this user.
        c.setRequestProperty("Cookie", "APISESSIONID=" + Configuration.getPrefs(context).getApiSessionId());
        assertEquals(200, c.getResponseCode());
        // On resume the pager is expected to drop the deleted device and show the remaining one.
        controller.resume();
        host.settle();

        assertTrue(AppHost.texts(activity).contains("Mruczek"));
        assertFalse(AppHost.texts(activity).contains("Burek"));
    }

    @Test
    public void superstatusComesFromTheServerOnRefresh() throws Exception {
        startAsAnna();
        host.click(AppHost.row(activity.findViewById(R.id.list), "Burek"));
        // Tapping the details title opens the superstatus dialog.
        host.click(activity, R.id.title);
        assertTrue(AppHost.top(activity) instanceof SuperStatusDialog);

        // The refresh button asks the server for the current status.
        host.click(AppHost.top(activity).getView().findViewById(R.id.btn_refresh));
        List<String> status = AppHost.texts(AppHost.top(activity).getView().findViewById(R.id.lv_superstatus));
        assertTrue(status.contains("Battery"));
        // In the list's texts each value follows its label.
        assertEquals("82%", status.get(status.indexOf("Battery") + 1));
        assertEquals("online", status.get(status.indexOf("Status") + 1));
    }

    @Test
    public void editingADeviceReachesTheServerAndTheList() throws Exception {
        JsonObject data = AppHost.sampleData();
        // deepCopy leaves model 1 unchanged; the second model, PT-200, gives the model picker
        // another choice.
        JsonObject model = item(data, "deviceModels", 1).deepCopy();
        model.addProperty("id", 2);
        model.addProperty("modelName", "PT-200");
        data.getAsJsonArray("deviceModels").add(model);
        start(data, "anna@example.com", "anna1234");
        openEditOf("Burek");
        assertTrue(AppHost.top(activity) instanceof PetEditDeviceDialog);
        View edit = AppHost.top(activity).getView();
        // Pets have no plate number.
        assertEquals(View.GONE, edit.findViewById(R.id.til_plate_number).getVisibility());

        ((EditText) edit.findViewById(R.id.device_name)).setText("Burek II");
        ((EditText) AppHost.find(edit, "+48500100200")).setText("+48111222333");
        ((pl.talrotro.androidcommons.views.LabeledSeekBar) edit.findViewById(R.id.speed_limit)).setProgress(50);
        // The label's parent row holds the value view at child 1, which opens the colour grid.
        host.click(((ViewGroup) AppHost.find(edit, "Track colour").getParent()).getChildAt(1));
        // Track colour 5, checked below against getTrackColorsRaw().get(5).
        pick(ShadowDialog.getLatestDialog(), 5);
        host.click(((ViewGroup) AppHost.find(edit, "Icon").getParent()).getChildAt(1));
        // An adapter given to the shown grid dialog reaches the grid on screen.
        DrawableAdapter icons = new DrawableAdapter(activity, Configuration.getResources().getDeviceIcons());
        ((GridDialog) AppHost.top(activity).getChildFragmentManager().findFragmentById(0)).setAdapter(icons);
        // The same adapter instance must be the one the grid on screen uses.
        assertSame(icons, ((GridView) ShadowDialog.getLatestDialog().findViewById(pl.talrotro.androidcommons.R.id.content)).getAdapter());
        pick(ShadowDialog.getLatestDialog(), 2);
        // Tapping the row of the current model name opens the model list.
        host.click((View) AppHost.find(edit, "PT-100").getParent());
        host.click(AppHost.row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "PT-200"));
        host.click(edit.findViewById(R.id.confirm));

        // Every edited field is read back from the server's copy of device 1.
        JsonObject burek = AppHost.fromServer(server, "devices/1").getAsJsonObject();
        assertEquals("Burek II", burek.get("deviceName").getAsString());
        assertEquals("+48111222333", burek.get("phoneNumber").getAsString());
        assertEquals(50, burek.get("speedLimit").getAsInt());
        int colour = Configuration.getResources().getTrackColorsRaw().get(5);
        // The colour's low 24 bits as six upper-case hex digits: 0xFF00C000 gives "00C000".
        assertEquals(String.format("%06X", 0xFFFFFF & colour), burek.get("color").getAsString());
        // Grid position 2 reaches the server as iconId 3.
        assertEquals(3, burek.get("iconId").getAsLong());
        assertEquals(2, burek.get("deviceModelId").getAsLong());
        assertTrue(AppHost.texts(activity).contains("Burek II"));
        // The new name must also show after going back to the list.
        activity.onBackPressed();
        host.settle();
        assertTrue(AppHost.texts(activity).contains("Burek II"));
    }

    @Test
    public void aSeekBarWithoutAValueFormatShowsThePlainNumber() throws Exception {
        // An empty attribute set leaves the bar without a value format.
        LabeledSeekBar bar = new LabeledSeekBar(context, Robolectric.buildAttributeSet().build());
        bar.setProgress(30);
        host.settle();
        assertTrue(AppHost.texts(bar).contains("30"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void croppedPhotoIsUploadedAndShownAsThePetsIcon() throws Exception {
        startAsAnna();
        openEditOf("Burek");
        View edit = AppHost.top(activity).getView();
        // The value view of the Icon row, which shows the current icon.
        ImageView icon = (ImageView) ((ViewGroup) AppHost.find(edit, "Icon").getParent()).getChildAt(1);
        host.click(icon);
        // The custom icon button starts the crop screen for a result.
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_change_custom_icon));

        // The crop screen asks for a photo, gets a green one and returns the circle cut from it.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop screen is built from the very intent the app started.
        CropPhotoActivity cropper = Robolectric.buildActivity(CropPhotoActivity.class, crop.intent).setup().get();
        ShadowActivity.IntentForResult pickPhoto = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pickPhoto.intent.getAction());
        // A 400 x 400 all-green PNG written under target as the picked photo.
        File photo = new File("target/pet-photo.png").getAbsoluteFile();
        Bitmap green = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFF00C000);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the photo back to the crop screen as the picker's result.
        shadowOf(cropper).receiveResult(pickPhoto.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        cropper.findViewById(R.id.confirm).performClick();
        // Passes the crop screen's result code and intent back to the main activity.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        host.settle();
        // The centre pixel is green, so the cut-out photo is what the icon shows.
        assertEquals(0xFF00C000, centre(icon));

        // Choosing the new photo in the icon grid keeps it.
        host.click(icon);
        Dialog grid = ShadowDialog.getLatestDialog();
        // The new photo is the last item of the grid.
        pick(grid, ((GridView) grid.findViewById(pl.talrotro.androidcommons.R.id.content)).getCount() - 1);
        host.settle();
        assertEquals(0xFF00C000, centre(icon));

        host.click(edit.findViewById(R.id.confirm));
        JsonObject burek = AppHost.fromServer(server, "devices/1").getAsJsonObject();
        assertTrue(burek.has("customIconId"));
        activity.onBackPressed();
        host.settle();
        assertEquals(0xFF00C000, centre((ImageView) AppHost.row(activity.findViewById(R.id.list), "Burek").findViewById(R.id.device_icon)));
    }

    @Test
    public void failedPhotoTransfersAreTold() throws Exception {
        JsonObject data = AppHost.sampleData();
        // A photo the server no longer has.
        item(data, "devices", 2).addProperty("customIconId", 7);
        start(data, "anna@example.com", "anna1234");
        // The next start fetches the photos of the devices the login brought.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle();
        // The missing photo ends in the general error toast.
        assertEquals(context.getString(R.string.err_general_message), ShadowToast.getTextOfLatestToast());

        // With the server gone, uploading the device and its new bitmap fails.
        server.stop();
        Configuration.getSyncManager(activity).startDeviceUpdate(dbDevice(1), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        host.settle();
        assertEquals(context.getString(R.string.err_server_unavailable), ShadowToast.getTextOfLatestToast());
    }

    private static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The middle pixel, for example (200, 200) in a 400 x 400 bitmap; the drawable must be a
        // BitmapDrawable.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void addGps(String imei) throws Exception {
        // The add button, then the GPS choice, then the IMEI field and its confirm button.
        host.click(activity, R.id.add_device);
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.add_gps));
        View add = AppHost.top(activity).getView();
        ((EditText) AppHost.find(add, activity.getString(R.string.hint_imei))).setText(imei);
        host.click(add.findViewById(R.id.confirm));
    }

    @Test
    public void addsAGpsTrackerByImeiAfterAnUnknownOne() throws Exception {
        startAsAnna();
        addGps(UNKNOWN_IMEI);
        assertEquals("Invalid IMEI number", ShadowToast.getTextOfLatestToast());
        // Closes the add dialog left open after the rejected IMEI.
        activity.onBackPressed();
        host.settle();

        addGps(NEW_IMEI);
        assertTrue(AppHost.top(activity) instanceof PetEditDeviceDialog);
        View edit = AppHost.top(activity).getView();
        assertTrue(AppHost.texts(edit).contains("IMEI: " + NEW_IMEI));
        ((EditText) edit.findViewById(R.id.device_name)).setText("Reksio");
        host.click(edit.findViewById(R.id.confirm));

        // No dialog is left on top once the new device is saved.
        assertNull(AppHost.top(activity));
        assertTrue(AppHost.screen(activity) instanceof DeviceListFragment);
        assertTrue(AppHost.texts(activity).contains("Reksio"));
    }

    @Test
    public void liveMapShowsADeviceWithoutIcon() throws Exception {
        JsonObject data = AppHost.sampleData();
        // The device loses its icon before the server starts.
        item(data, "devices", 2).remove("iconId");
        start(data, "anna@example.com", "anna1234");
        host.click(activity, R.id.tab_map);

        // A one-element array holds the map, because the anonymous callback can only assign to an
        // effectively final variable.
        final GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment mapFragment = (SupportMapFragment) AppHost.screen(activity).getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Lets the map callback run before the map is checked.
        host.settle();
        assertNotNull(map[0]);
        assertNotNull(AppHost.marker(map[0], "Mruczek"));
    }
}
