package pl.talrotro.petio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import pl.talrotro.petio.R;
import pl.talrotro.petio.dialogs.PetEditDeviceDialog;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.model.BleDevice;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.dialogs.SuperStatusDialog;
import pl.talrotro.trackman.fragments.BrowseDevicesFragment;
import pl.talrotro.trackman.fragments.DeviceListFragment;
import pl.talrotro.trackman.fragments.LoginFragment;
import server.TrackingServer;

/**
 * The device jobs as a user runs them from MainActivity, against the stand-in server: the list, the
 * details pager, editing, the pet photo and adding a tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private static final String UNKNOWN_IMEI = "12345";
    private static final String NEW_IMEI = "356938035640001";

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private TrackingServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
        host.shutdown();
    }

    /**
     * The sample data, to be changed by a test before the server starts.
     */
    private static JsonObject item(JsonObject data, String array, long id) {
        for (JsonElement e : data.getAsJsonArray(array))
            if (e.getAsJsonObject().get("id").getAsLong() == id)
                return e.getAsJsonObject();
        throw new AssertionError(array + " " + id);
    }

    /**
     * Takes the account's devices away, and them from its geofences.
     */
    private static void removeDevicesOf(JsonObject data, long accountId) {
        JsonArray devices = data.getAsJsonArray("devices");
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
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private void start(JsonObject data, String email, String password) throws Exception {
        server = AppHost.startServer(data);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        host.settle();
        AppHost.logIn(activity, email, password);
        host.settle();
    }

    private void startAsAnna() throws Exception {
        start(AppHost.sampleData(), "anna@example.com", "anna1234");
    }

    /**
     * A device as the server holds it now, read with the app's session.
     */
    private JsonObject serverDevice(long id) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "devices/" + id).openConnection();
        c.setRequestProperty("Cookie", "APISESSIONID=" + Configuration.getPrefs(context).getApiSessionId());
        if (c.getResponseCode() != 200)
            return null;
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private Device dbDevice(long id) {
        try {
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
        db.getBleDeviceDao().create(new BleDevice(Configuration.getPrefs(context).getUserId(), "00:11:22:33:44:55", "Kitty tag", "iTrack"));
        Configuration.releaseDbContext();
    }

    private View window() {
        return activity.getWindow().getDecorView();
    }

    private List<String> texts() {
        return AppHost.texts(window());
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * The full-screen dialog shown over the window, if any.
     */
    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * The shown view with this text, or with this hint while empty.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence shown = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (shown != null && text.equals(shown.toString()))
                return view;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * The list row showing this device name.
     */
    private View row(String name) {
        View view = find(activity.findViewById(R.id.list), name);
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        return view;
    }

    /**
     * A finger drawn across the view, right to left or left to right, in its parent's terms.
     */
    private static void swipe(View parent, View view, boolean toLeft) {
        float y = view.getTop() + view.getHeight() / 2f;
        float from = toLeft ? parent.getWidth() - 10 : 10;
        float to = toLeft ? 10 : parent.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
    }

    private void tab(int id) throws Exception {
        activity.findViewById(id).performClick();
        host.settle();
    }

    private static void pick(Dialog dialog, int position) {
        GridView grid = (GridView) dialog.findViewById(pl.talrotro.androidcommons.R.id.content);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    private void openEditOf(String name) throws Exception {
        row(name).performClick();
        host.settle();
        activity.findViewById(R.id.pet_details_settings).performClick();
        host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_device).performClick();
        host.settle();
    }

    @Test
    public void listShowsGpsDevicesAndTagsAndTheIconTogglesADevice() throws Exception {
        startAsAnna();
        pairTag();
        tab(R.id.tab_devices);

        List<String> texts = texts();
        assertTrue(texts.indexOf("All devices") < texts.indexOf("Burek"));
        assertTrue(texts.indexOf("Mruczek") < texts.indexOf("Bluetooth tags"));
        assertTrue(texts.indexOf("Bluetooth tags") < texts.indexOf("Kitty tag"));

        View icon = row("Mruczek").findViewById(R.id.device_icon);
        assertTrue(icon.isSelected());
        icon.performClick();
        host.settle();
        assertFalse(dbDevice(2).isActive());
        assertFalse(row("Mruczek").findViewById(R.id.device_icon).isSelected());
        row("Mruczek").findViewById(R.id.device_icon).performClick();
        host.settle();
        assertTrue(dbDevice(2).isActive());
    }

    @Test
    public void blockedDeviceRowTakesNoTap() throws Exception {
        JsonObject data = AppHost.sampleData();
        item(data, "devices", 2).addProperty("blocked", true);
        start(data, "anna@example.com", "anna1234");
        View list = activity.findViewById(R.id.list);
        View row = row("Mruczek");

        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
        assertTrue(screen() instanceof DeviceListFragment);
    }

    @Test
    public void swipingDeletesADeviceOnTheServerAndATag() throws Exception {
        startAsAnna();
        pairTag();
        tab(R.id.tab_devices);
        View list = activity.findViewById(R.id.list);

        swipe(list, row("Mruczek"), true);
        host.settle();
        assertFalse(texts().contains("Mruczek"));
        assertTrue(texts().contains("Burek"));
        assertNull(serverDevice(2));
        assertNull(dbDevice(2));

        swipe(list, row("Kitty tag"), false);
        for (int i = 0; i < 50 && texts().contains("Kitty tag"); i++) {
            Thread.sleep(20);
            host.settle();
        }
        assertFalse(texts().contains("Kitty tag"));
        assertTrue(texts().contains("No Bluetooth tags yet"));
    }

    @Test
    public void rateCellOpensTheStoreOrAMailAndStepsAside() throws Exception {
        Configuration.getPrefs(context).setNextRateTime(new Date(System.currentTimeMillis() - 1000));
        startAsAnna();
        String question = "Do you like " + activity.getString(R.string.app_name) + "?";
        assertTrue(texts().contains(question));

        // Feedback: a mail now, the question again in a week.
        activity.findViewById(R.id.btn_feedback).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(texts().contains(question));
        long week = TimeUnit.DAYS.toMillis(7);
        long next = Configuration.getPrefs(context).getNextRateTime().getTime();
        assertTrue(Math.abs(next - System.currentTimeMillis() - week) < 60000);

        Configuration.getPrefs(context).setNextRateTime(new Date(System.currentTimeMillis() - 1000));
        tab(R.id.tab_devices);
        activity.findViewById(R.id.btn_rate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=pl.talrotro.petio"), store.getData());
        tab(R.id.tab_devices);
        assertFalse(texts().contains(question));
    }

    @Test
    public void demoAccountShowsItsNoticeOverTheDeletionWarningAndLogsOut() throws Exception {
        JsonObject data = AppHost.sampleData();
        removeDevicesOf(data, 2);
        item(data, "users", 2).addProperty("hadAnyDevice", false);
        item(data, "users", 2).addProperty("registrationTime", time(System.currentTimeMillis()));
        item(data, "users", 2).add("acceptedRules", item(data, "users", 1).get("acceptedRules"));
        server = AppHost.startServer(data);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle();
        activity.findViewById(R.id.btn_demo).performClick();
        host.settle();
        activity.findViewById(R.id.cb_accept).performClick();
        activity.findViewById(R.id.btn_accept).performClick();
        host.settle();

        assertTrue(screen() instanceof DeviceListFragment);
        assertTrue(texts().contains("This is a demo account of " + activity.getString(R.string.app_name) + "."));
        assertTrue(texts().contains("No GPS devices yet"));
        find(window(), "Log out").performClick();
        host.settle();
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void accountWithoutDevicesIsWarnedOfItsDeletion() throws Exception {
        JsonObject data = AppHost.sampleData();
        removeDevicesOf(data, 1);
        item(data, "users", 1).addProperty("hadAnyDevice", false);
        item(data, "users", 1).addProperty("registrationTime", time(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10)));
        start(data, "anna@example.com", "anna1234");

        assertTrue(texts().contains("An account with no device is deleted in 20 days."));
        assertTrue(texts().contains("No GPS devices yet"));
        find(window(), "Go to shop").performClick();
        assertEquals(Uri.parse(activity.getString(R.string.misc_shop_url)), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void endingSubscriptionIsToldOnce() throws Exception {
        JsonObject data = AppHost.sampleData();
        // A date of today's, which the server does not move.
        data.remove("timeBase");
        item(data, "devices", 1).addProperty("validTo", time(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3)));
        start(data, "anna@example.com", "anna1234");

        Dialog alert = ShadowDialog.getLatestDialog();
        List<String> alertTexts = AppHost.texts(alert.getWindow().getDecorView());
        assertTrue(alertTexts.contains("Subscription ends soon"));
        assertTrue(alertTexts.get(1).startsWith("Burek: Subscription valid until"));
        assertFalse(alertTexts.get(1).contains("Mruczek"));
        ((android.app.AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dbDevice(1).wasExpirationAlertShown());

        tab(R.id.tab_devices);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void detailsPageThroughTheDevicesAndDialTheirSim() throws Exception {
        startAsAnna();
        row("Burek").performClick();
        host.settle();
        assertTrue(screen() instanceof BrowseDevicesFragment);
        View pager = activity.findViewById(R.id.pager);
        assertTrue(texts().contains("Burek"));

        activity.findViewById(R.id.iv_phone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+48500100200"), dial.getData());

        swipe(pager, pager, true);
        host.settle();
        assertTrue(texts().contains("Mruczek"));
        assertFalse(texts().contains("Burek"));
        // Mruczek's tracker has no SIM number.
        activity.findViewById(R.id.iv_phone).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.alert_unknown_phone_number_title),
                AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));

        swipe(pager, pager, false);
        host.settle();
        assertTrue(texts().contains("Burek"));
    }

    @Test
    public void superstatusComesFromTheServerOnRefresh() throws Exception {
        startAsAnna();
        row("Burek").performClick();
        host.settle();
        activity.findViewById(R.id.title).performClick();
        host.settle();
        assertTrue(top() instanceof SuperStatusDialog);

        top().getView().findViewById(R.id.btn_refresh).performClick();
        host.settle();
        List<String> status = AppHost.texts(top().getView().findViewById(R.id.lv_superstatus));
        assertTrue(status.contains("Battery"));
        assertEquals("82%", status.get(status.indexOf("Battery") + 1));
        assertEquals("online", status.get(status.indexOf("Status") + 1));
    }

    @Test
    public void editingADeviceReachesTheServerAndTheList() throws Exception {
        JsonObject data = AppHost.sampleData();
        JsonObject model = item(data, "deviceModels", 1).deepCopy();
        model.addProperty("id", 2);
        model.addProperty("modelName", "PT-200");
        data.getAsJsonArray("deviceModels").add(model);
        start(data, "anna@example.com", "anna1234");
        openEditOf("Burek");
        assertTrue(top() instanceof PetEditDeviceDialog);
        View edit = top().getView();
        // Pets have no plate number.
        assertEquals(View.GONE, edit.findViewById(R.id.til_plate_number).getVisibility());

        ((EditText) edit.findViewById(R.id.device_name)).setText("Burek II");
        ((EditText) find(edit, "+48500100200")).setText("+48111222333");
        ((pl.talrotro.androidcommons.views.LabeledSeekBar) edit.findViewById(R.id.speed_limit)).setProgress(50);
        ((ViewGroup) find(edit, "Track colour").getParent()).getChildAt(1).performClick();
        host.settle();
        pick(ShadowDialog.getLatestDialog(), 5);
        ((ViewGroup) find(edit, "Icon").getParent()).getChildAt(1).performClick();
        host.settle();
        pick(ShadowDialog.getLatestDialog(), 2);
        ((View) find(edit, "PT-100").getParent()).performClick();
        host.settle();
        View model2 = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "PT-200");
        while (!(model2.getParent() instanceof ListView))
            model2 = (View) model2.getParent();
        ListView models = (ListView) model2.getParent();
        int at = models.getPositionForView(model2);
        models.performItemClick(model2, at, models.getItemIdAtPosition(at));
        host.settle();
        edit.findViewById(R.id.confirm).performClick();
        host.settle();

        JsonObject burek = serverDevice(1);
        assertEquals("Burek II", burek.get("deviceName").getAsString());
        assertEquals("+48111222333", burek.get("phoneNumber").getAsString());
        assertEquals(50, burek.get("speedLimit").getAsInt());
        int colour = Configuration.getResources().getTrackColorsRaw().get(5);
        assertEquals(String.format("%06X", 0xFFFFFF & colour), burek.get("color").getAsString());
        assertEquals(3, burek.get("iconId").getAsLong());
        assertEquals(2, burek.get("deviceModelId").getAsLong());
        assertTrue(texts().contains("Burek II"));
        activity.onBackPressed();
        host.settle();
        assertTrue(texts().contains("Burek II"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void croppedPhotoIsUploadedAndShownAsThePetsIcon() throws Exception {
        startAsAnna();
        openEditOf("Burek");
        View edit = top().getView();
        ImageView icon = (ImageView) ((ViewGroup) find(edit, "Icon").getParent()).getChildAt(1);
        icon.performClick();
        host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_change_custom_icon).performClick();
        host.settle();

        // The crop screen asks for a photo, gets a green one and returns the circle cut from it.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        CropPhotoActivity cropper = Robolectric.buildActivity(CropPhotoActivity.class, crop.intent).setup().get();
        ShadowActivity.IntentForResult pickPhoto = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pickPhoto.intent.getAction());
        File photo = new File("target/pet-photo.png").getAbsoluteFile();
        Bitmap green = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFF00C000);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cropper).receiveResult(pickPhoto.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        cropper.findViewById(R.id.confirm).performClick();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        host.settle();
        assertEquals(0xFF00C000, centre(icon));

        // Choosing the new photo in the icon grid keeps it.
        icon.performClick();
        host.settle();
        Dialog grid = ShadowDialog.getLatestDialog();
        pick(grid, ((GridView) grid.findViewById(pl.talrotro.androidcommons.R.id.content)).getCount() - 1);
        host.settle();
        assertEquals(0xFF00C000, centre(icon));

        edit.findViewById(R.id.confirm).performClick();
        host.settle();
        JsonObject burek = serverDevice(1);
        assertTrue(burek.has("customIconId"));
        activity.onBackPressed();
        host.settle();
        assertEquals(0xFF00C000, centre((ImageView) row("Burek").findViewById(R.id.device_icon)));
    }

    private static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void addGps(String imei) throws Exception {
        activity.findViewById(R.id.add_device).performClick();
        host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_gps).performClick();
        host.settle();
        View add = top().getView();
        ((EditText) find(add, activity.getString(R.string.hint_imei))).setText(imei);
        add.findViewById(R.id.confirm).performClick();
        host.settle();
    }

    @Test
    public void addsAGpsTrackerByImeiAfterAnUnknownOne() throws Exception {
        startAsAnna();
        addGps(UNKNOWN_IMEI);
        assertEquals("Invalid IMEI number", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        host.settle();

        addGps(NEW_IMEI);
        assertTrue(top() instanceof PetEditDeviceDialog);
        View edit = top().getView();
        assertTrue(AppHost.texts(edit).contains("IMEI: " + NEW_IMEI));
        ((EditText) edit.findViewById(R.id.device_name)).setText("Reksio");
        edit.findViewById(R.id.confirm).performClick();
        host.settle();

        assertNull(top());
        assertTrue(screen() instanceof DeviceListFragment);
        assertTrue(texts().contains("Reksio"));
    }

    @Test
    public void liveMapShowsADeviceWithoutIcon() throws Exception {
        JsonObject data = AppHost.sampleData();
        item(data, "devices", 2).remove("iconId");
        start(data, "anna@example.com", "anna1234");
        tab(R.id.tab_map);

        final GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment mapFragment = (SupportMapFragment) screen().getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        host.settle();
        assertNotNull(map[0]);
        boolean shown = false;
        for (com.google.android.gms.maps.model.Marker marker : map[0].getMarkers())
            shown |= "Mruczek".equals(marker.getTitle());
        assertTrue(shown);
    }
}
