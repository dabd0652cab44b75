/*
 * Drives the app's Bluetooth tag features end to end under Robolectric. Each test stores or pairs
 * an emulated tag, logs in through AppHost against a TrackingServer, then acts on the screens and
 * checks the database rows, the screen texts, the values written to the tag's GATT
 * characteristics, the alarm MediaPlayer and the BleService broadcasts. Tag builds the fake device
 * and takes over each GATT connection the app opens on it. Radio wraps the app's callback so every
 * answer reaches the app later on the main looper, not inside the call that asked for it. setUp
 * and tearDown both wipe BleService's static connection map and the stored tags, because both
 * outlive a single test.
 */
package pl.talrotro.petio.activities;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_ADMIN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import pl.talrotro.androidcommons.utils.BleScanManager;
import pl.talrotro.petio.R;
import pl.talrotro.trackman.ble.BleService;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.daos.BleDeviceDao;
import pl.talrotro.trackman.db.model.BleDevice;
import pl.talrotro.trackman.fragments.BleRadarFragment;
import pl.talrotro.trackman.fragments.DeviceListFragment;
import pl.talrotro.trackman.views.Radar;
import server.TrackingServer;

/**
 * BLE tags: pairing, the radar, editing and the alarms, on Robolectric's Bluetooth with an emulated
 * "iTrack" tag.
 */
@RunWith(RobolectricTestRunner.class)
public class BleJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * Runnables posted here run on the main looper only after the current call returns; Tag and
     * Radio send every fake radio answer through this handler.
     */
    private final Handler radio = new Handler(Looper.getMainLooper());
    /**
     * Holds every ACTION_BLE_NOTIFY broadcast in the order it arrived. Tests read notices by
     * index, so the first notice a test triggers is at index 0. JUnit builds a fresh instance for
     * each test, so the list starts empty each time.
     */
    private final List<Intent> notices = new ArrayList<>();
    private final BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notices.add(intent);
        }
    };
    private TrackingServer server;
    private BluetoothAdapter adapter;
    private MainActivity activity;
    /**
     * Assigned by the create listener in setUp, and replaced by each MediaPlayer the app creates.
     * It stays null until the app builds a player, so an isPlaying check also proves that the
     * alarm path ran.
     */
    private MediaPlayer alarm;
    /**
     * Counts the RSSI answers that Radio passes on. The radar test compares it with the elapsed
     * time.
     */
    private int rssiReads;

    @Before
    public void setUp() throws Exception {
        // Runs before anything else so that tags or connections left by an earlier test cannot
        // show up in this one.
        forgetTags();
        server = AppHost.startServer();
        // Grants both permissions for the default case. The permission-flow test denies them again
        // itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, BLUETOOTH_ADMIN);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The shadow player plays only a data source it has been told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/"
                + R.raw.bluetooth_alarm), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Captures the player, so tests can read the alarm state without reaching into the app.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> alarm = player);
        // Registered with LocalBroadcastManager for ACTION_BLE_NOTIFY only, so broadcasts sent
        // through other routes never reach notices.
        LocalBroadcastManager.getInstance(context).registerReceiver(noticeReceiver, new IntentFilter(BleService.ACTION_BLE_NOTIFY));
    }

    @After
    public void tearDown() {
        server.stop();
        host.shutdown();
        // Cleans up last, after the server and host have stopped, so the next test starts with no
        // stored tags.
        forgetTags();
    }

    /**
     * The service's connections (a static map) and the database outlive a test.
     */
    private void forgetTags() {
        // The map is static, so connections opened in one test would otherwise still be active in
        // the next.
        BleService.getActiveDevices().clear();
        BleDeviceDao dao = Configuration.getDbContext(context).getBleDeviceDao();
        // Deletes every stored row one by one. If the table is already empty, the loop does
        // nothing.
        for (BleDevice tag : dao.queryForAll())
            dao.delete(tag);
        Configuration.releaseDbContext();
    }

    /**
     * Tags stored by storedTag get connected by the service only after this call, so tests store
     * their tags first.
     */
    private void logIn() throws Exception {
        activity = host.startLoggedIn("anna@example.com", "anna1234");
    }

    private List<BleDevice> storedTags() {
        // Queries again on each call and releases the context afterwards, so each assertion sees
        // the latest saved state.
        List<BleDevice> tags = Configuration.getDbContext(context).getBleDeviceDao().queryForAll();
        Configuration.releaseDbContext();
        return tags;
    }

    /**
     * A tag stored for the sample user before the start; the service connects it after the login.
     */
    private Tag storedTag(String address, String name) {
        // Only the database row is written here. The returned Tag installs the connection
        // interceptor, so the connection the service opens after login reaches the fake device.
        Configuration.getDbContext(context).getBleDeviceDao().create(new BleDevice(1, address, name, "iTrack"));
        Configuration.releaseDbContext();
        return new Tag(address);
    }

    private View marker() {
        // The tests treat the radar's first child as the tag's mark and read its visibility and
        // its Y position.
        return ((ViewGroup) activity.findViewById(R.id.the_radar)).getChildAt(0);
    }

    private View upArrow() {
        Toolbar toolbar = activity.getToolbar();
        // Returns the first ImageButton among the toolbar's direct children, or null if there is
        // none. Tests click it to navigate back.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                return toolbar.getChildAt(i);
        return null;
    }

    private int state(Intent notice) {
        // Returns the BleState extra, or 0 if the broadcast does not carry one.
        return notice.getIntExtra(BleService.EXTRA_BLE_STATE, 0);
    }

    /**
     * Pairs the tag as the user does: scan, press the tag's button once asked to, name it and save.
     */
    private Tag pair(String address, String name) throws Exception {
        Tag tag = new Tag(address);
        // Advertises before the scan starts, so the shadow scanner hands this result over as soon
        // as the scan begins.
        tag.advertise();
        host.click(activity, R.id.add_device);
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.add_ble));
        host.click(activity, R.id.btn_start_ble_scan);
        // The prompt to press the tag's button must not appear straight away. It appears only
        // after the host has idled.
        assertFalse(AppHost.texts(activity).contains(context.getString(R.string.lbl_press_ble_button)));
        host.idleFor(10);
        assertTrue(AppHost.texts(activity).contains(context.getString(R.string.lbl_press_ble_button)));
        // The press reaches the app only if the service has already switched on the button's
        // notifications, so a successful pairing also shows that the subscription was made.
        tag.press();
        host.settle();
        ((EditText) activity.findViewById(R.id.et_device_name)).setText(name);
        host.click(activity, R.id.btn_save);
        return tag;
    }

    private String stateOf(String name) {
        List<String> texts = AppHost.texts(activity);
        // Relies on each list row's state label coming directly after its name in the text order.
        // If the name is absent, indexOf returns -1 and the first text is returned.
        return texts.get(texts.indexOf(name) + 1);
    }

    @Test
    public void pairingATagAddsItThroughTheServiceToTheList() throws Exception {
        logIn();
        assertTrue(AppHost.texts(activity).contains(context.getString(R.string.lbl_device_list_bluetooth_banner)));
        // The new tag is stored only after the whole pairing flow, with its connection opened by
        // the service.
        Tag tag = pair("C0:FF:EE:00:00:01", "Keys");

        assertEquals(1, storedTags().size());
        assertEquals("C0:FF:EE:00:00:01", storedTags().get(0).getAddress());
        assertEquals(context.getString(R.string.lbl_bluetooth_device_state_connected), stateOf("Keys"));
        // The service set the tag to sound when the phone goes away.
        assertArrayEquals(new byte[]{2}, tag.linkLoss.getValue());
    }

    @Test
    public void aTagPairedNowShowsInTheListWhenItLeavesAndComesBack() throws Exception {
        logIn();
        Tag tag = pair("C0:FF:EE:00:00:01", "Keys");

        // After leave, the link the app reopens never comes up, so the list must show the tag as
        // disconnected until comeBack reattaches a Radio.
        tag.leave();
        host.settle();
        assertEquals(context.getString(R.string.lbl_bluetooth_device_state_disconnected), stateOf("Keys"));
        tag.comeBack();
        host.settle();
        assertEquals(context.getString(R.string.lbl_bluetooth_device_state_connected), stateOf("Keys"));
    }

    @Test
    public void pairingAsksForThePermissionsThenBluetoothThenLocation() throws Exception {
        // Denies both permissions and turns off Bluetooth and GPS, so the three prompts have to
        // appear one after another.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION, BLUETOOTH_ADMIN);
        shadowOf(adapter).setEnabled(false);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        logIn();
        host.click(activity, R.id.add_device);
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.add_ble));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(ACCESS_FINE_LOCATION, BLUETOOTH_ADMIN), Arrays.asList(request.requestedPermissions));
        // Removes one queued start-for-result intent and requires that no second one is waiting,
        // so nothing further is pending until the permission answer arrives.
        shadowOf(activity).getNextStartedActivityForResult();
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, BLUETOOTH_ADMIN);
        // The shadow does not answer the permission request, so the test delivers a grant of both
        // permissions to the activity by hand.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        host.settle();

        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // Bluetooth is switched on before RESULT_OK is delivered, so the app sees it enabled when
        // it moves on to the location check.
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
        host.settle();

        AlertDialog location = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.alert_turn_on_location_message), shadowOf(location).getMessage().toString());
        // The dialog's positive button must open the system location settings.
        host.click(location.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theScanOffersOnlyNewTagsAndRetriesWhileItGoesOn() throws Exception {
        // The stored tag gets its connection at login, before the scan begins.
        Tag known = storedTag("C0:FF:EE:00:00:01", "Keys");
        logIn();
        known.advertise();
        BluetoothDevice other = adapter.getRemoteDevice("C0:FF:EE:00:00:09");
        shadowOf(other).setName("Headphones");
        // A second device with a different name, added to the scanner before the scan starts. The
        // scan must never open a connection to it.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(other, null, -50, 0));
        host.click(activity, R.id.add_device);
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.add_ble));
        host.click(activity, R.id.btn_start_ble_scan);
        host.idleFor(10);

        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.alert_bluetooth_add_not_found_message), shadowOf(notFound).getMessage().toString());
        // Exactly one connection to the known tag, the service's own, means the scan did not open
        // another to a tag that was already added.
        assertEquals(1, shadowOf(known.device).getBluetoothGatts().size());
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
        // The tag already added answers its button with a warning, not with the phone's alarm.
        known.press();
        host.settle();
        assertEquals(context.getString(R.string.alert_bluetooth_add_already_added_message, "Keys"),
                AppHost.dialogMessage());
        assertFalse(alarm.isPlaying());

        // A new tag appears in range just before the user retries from the not-found dialog.
        new Tag("C0:FF:EE:00:00:02").advertise();
        notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry must reach the press-the-button prompt within a shorter idle than the first
        // scan was given.
        host.idleFor(5);
        assertTrue(AppHost.texts(activity).contains(context.getString(R.string.lbl_press_ble_button)));
    }

    @Test
    public void aScanWithBluetoothLeftOffFindsNothing() throws Exception {
        // With Bluetooth off and background scanning unavailable, cancelling the enable request
        // leaves the scan with nothing to find.
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        logIn();
        host.click(activity, R.id.add_device);
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.add_ble));
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        host.click(activity, R.id.btn_start_ble_scan);
        host.idleFor(10);
        assertEquals(context.getString(R.string.alert_bluetooth_add_not_found_message), AppHost.dialogMessage());
    }

    @Test
    public void aScanStartedAgainRunsItsOwnTimeWithItsOwnCallback() throws Exception {
        // Exercises BleScanManager directly, without the app; the callback factory returns an
        // empty callback.
        BleScanManager scans = new BleScanManager(context, (manager, device) -> new BluetoothGattCallback() {});
        List<Boolean> finished = new ArrayList<>();
        scans.setScanFinishedListener(finished::add);
        scans.startLeScan(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Restarts at 600 ms. The second scan runs its own 1000 ms and ends at 1600 ms, so at the
        // 1200 ms check nothing has finished yet, and only one scan callback is registered, which
        // shows the restart replaced the first scan.
        scans.startLeScan(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(finished.isEmpty());
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
        // At 1700 ms the second scan has ended. The listener has been called exactly once, with
        // false, and the scanner has no callbacks left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList(false), finished);
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void theRadarShowsTheMeasuredDistanceAndBeeps() throws Exception {
        Tag tag = storedTag("C0:FF:EE:00:00:01", "Keys");
        logIn();
        List<String> texts = AppHost.texts(activity);
        assertEquals(context.getString(R.string.lbl_bluetooth_device_state_connected), texts.get(texts.indexOf("Keys") + 1));

        // Time of opening in uptime milliseconds, used below to bound the number of RSSI reads.
        long opened = SystemClock.uptimeMillis();
        host.click(AppHost.row(activity.findViewById(R.id.list), "Keys"));
        assertTrue(AppHost.screen(activity) instanceof BleRadarFragment);
        assertEquals("Keys", activity.getToolbar().getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_toolbar_logo).getVisibility());
        host.idleFor(5);
        assertEquals(View.VISIBLE, marker().getVisibility());
        // A reading on opening, then one a second.
        assertTrue(rssiReads <= 2 + (SystemClock.uptimeMillis() - opened) / 1000);
        // Y position of the mark at the starting RSSI of -63, to compare with after the signal
        // weakens.
        float near = marker().getY();
        // Farther away (a weaker signal), the tag's mark goes up the radar.
        shadowOf(tag.gatt).setRssi(-80);
        host.idleFor(10);
        assertTrue(marker().getY() < near);

        host.click(activity, R.id.btn_beep);
        // The first click writes 2 to the immediate-alert characteristic; the second click writes
        // 0.
        assertArrayEquals(new byte[]{2}, tag.alert.getValue());
        host.click(activity, R.id.btn_beep);
        assertArrayEquals(new byte[]{0}, tag.alert.getValue());
        // Switched on again later, it beeps for its own 18 seconds, not to the end of the first's.
        host.idleFor(5);
        host.click(activity, R.id.btn_beep);
        // The idles total 5 + 14 = 19 since the first beep started, past its 18. A leftover timer
        // from the first beep would already have switched this one off, and the next click would
        // then write 2 rather than 0.
        host.idleFor(14);
        host.click(activity, R.id.btn_beep);
        assertArrayEquals(new byte[]{0}, tag.alert.getValue());

        host.click(upArrow());
        // The up arrow goes back to the list and brings the toolbar logo back.
        assertTrue(AppHost.screen(activity) instanceof DeviceListFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_toolbar_logo).getVisibility());
    }

    /** Placed below other views, the radar still draws its arcs from its own top. */
    @Test
    public void radarBelowOtherViewsKeepsItsArcsOnItsCone() {
        Radar radar = new Radar(context, null);
        // Measured at 300 by 400 and laid out at a top of 100. The child at index 1 must still
        // start at 0, relative to the radar.
        radar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        radar.layout(0, 100, 300, 500);
        assertEquals(0, radar.getChildAt(1).getTop());
    }

    @Test
    public void editingATagSavesItsNameAndAlarmsThroughTheService() throws Exception {
        Tag tag = storedTag("C0:FF:EE:00:00:01", "Keys");
        logIn();
        host.click(AppHost.row(activity.findViewById(R.id.list), "Keys"));
        shadowOf(activity).clickMenuItem(R.id.edit);
        host.settle();
        EditText name = activity.findViewById(R.id.et_device_name);
        // An empty name must set an error on the field and leave the stored name as "Keys".
        name.setText("");
        host.click(activity, R.id.confirm);
        assertNotNull(name.getError());
        assertEquals("Keys", storedTags().get(0).getName());

        name.setText("Wallet");
        ((CompoundButton) activity.findViewById(R.id.sc_device_alarm)).setChecked(false);
        ((CompoundButton) activity.findViewById(R.id.sc_phone_alarm)).setChecked(false);
        host.click(activity, R.id.confirm);

        BleDevice stored = storedTags().get(0);
        assertEquals("Wallet", stored.getName());
        assertFalse(stored.isDeviceDisconnectAlarmEnabled());
        assertFalse(stored.isPhoneDisconnectAlarmEnabled());
        // With the device alarm off, the service writes 0 to the tag's link-loss characteristic.
        // After saving, the screen returns to the radar with the new title.
        assertArrayEquals(new byte[]{0}, tag.linkLoss.getValue());
        assertTrue(AppHost.screen(activity) instanceof BleRadarFragment);
        assertEquals("Wallet", activity.getToolbar().getTitle().toString());
    }

    @Test
    public void editsMadeWhileATagIsAwayReachItWhenItComesBack() throws Exception {
        Tag tag = storedTag("C0:FF:EE:00:00:01", "Keys");
        logIn();
        host.click(AppHost.row(activity.findViewById(R.id.list), "Keys"));
        tag.leave();
        host.settle();
        // Saves eleven edits while the tag is away. i runs from 0 to 10 and the switch is on only
        // for odd i, so the last edit, at i = 10, leaves the device alarm off.
        for (int i = 0; i < 11; i++) {
            shadowOf(activity).clickMenuItem(R.id.edit);
            host.settle();
            ((CompoundButton) activity.findViewById(R.id.sc_device_alarm)).setChecked(i % 2 == 1);
            host.click(activity, R.id.confirm);
        }
        assertFalse(storedTags().get(0).isDeviceDisconnectAlarmEnabled());

        tag.comeBack();
        host.settle();
        // Once the link is back, the tag's link-loss characteristic holds 0, the value from the
        // last edit made while it was away.
        assertArrayEquals(new byte[]{0}, tag.linkLoss.getValue());
    }

    @Test
    public void theButtonSoundsTheAlarmAndALostTagIsNotified() throws Exception {
        Tag tag = storedTag("C0:FF:EE:00:00:01", "Keys");
        logIn();
        // Posted through the radio, so the alarm starts only after the host settles.
        tag.press();
        host.settle();
        assertTrue(alarm.isPlaying());

        host.click(AppHost.row(activity.findViewById(R.id.list), "Keys"));
        host.idleFor(5);
        assertEquals(View.VISIBLE, marker().getVisibility());
        tag.goAway();
        host.settle();
        // The shadow's link comes back at once (autoConnect), so both notices arrive.
        assertEquals(2, notices.size());
        assertEquals(BleService.BleState.BLE_DISCONNECTED, state(notices.get(0)));
        assertEquals("Keys", ((BleDevice) notices.get(0).getSerializableExtra(BleService.EXTRA_BLE_DEVICE)).getName());
        assertEquals(BleService.BleState.BLE_CONNECTED, state(notices.get(1)));
        // After the disconnection, the radar hides the mark even though the link returned at once.
        assertEquals(View.INVISIBLE, marker().getVisibility());
    }

    @Test
    public void aLostTagSoundsThePhonesAlarmWhileItsPhoneAlarmIsOn() throws Exception {
        Tag tag = storedTag("C0:FF:EE:00:00:01", "Keys");
        logIn();
        // With the phone alarm left as the tag was stored, a lost link starts the alarm.
        tag.goAway();
        host.settle();
        assertTrue(alarm.isPlaying());

        // Silenced, and the phone alarm switched off in the tag's settings.
        alarm.pause();
        host.click(AppHost.row(activity.findViewById(R.id.list), "Keys"));
        shadowOf(activity).clickMenuItem(R.id.edit);
        host.settle();
        ((CompoundButton) activity.findViewById(R.id.sc_phone_alarm)).setChecked(false);
        host.click(activity, R.id.confirm);
        tag.goAway();
        host.settle();
        // With the phone alarm switched off in the settings, a second lost link leaves the paused
        // player silent.
        assertFalse(alarm.isPlaying());
    }

    @Test
    public void loggingOutDisconnectsTheTags() throws Exception {
        storedTag("C0:FF:EE:00:00:01", "Keys");
        logIn();
        assertFalse(BleService.getActiveDevices().isEmpty());

        host.click(activity, R.id.tab_more);
        // Rebuilds the options menu before the logout item is clicked.
        activity.invalidateOptionsMenu();
        shadowOf(activity).clickMenuItem(R.id.logout);
        host.settle();
        assertTrue(BleService.getActiveDevices().isEmpty());

        // Logged in again, the service starts anew and the stopped one listens to Bluetooth no more.
        host.logIn(activity, "anna@example.com", "anna1234");
        // Exactly one receiver for ACTION_STATE_CHANGED after logging in again means the stopped
        // service's receiver is gone and only the new service's receiver is registered.
        int listeners = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (wrapper.getIntentFilter().hasAction(BluetoothAdapter.ACTION_STATE_CHANGED))
                listeners++;
        assertEquals(1, listeners);
    }

    @Test
    public void withBluetoothOffATagShowsItsStateAndReconnectsWhenOn() throws Exception {
        Tag tag = storedTag("C0:FF:EE:00:00:01", "Keys");
        logIn();
        shadowOf(adapter).setEnabled(false);
        // Flipping the shadow's enabled flag is paired with sending the state broadcast by hand,
        // which is what the service reacts to.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        host.idleFor(1);
        assertEquals(BleService.BleState.BLE_DISABLED, state(notices.get(0)));
        List<String> texts = AppHost.texts(activity);
        assertEquals(context.getString(R.string.lbl_bluetooth_device_state_disconnected), texts.get(texts.indexOf("Keys") + 1));
        assertTrue(texts.contains(context.getString(R.string.lbl_bluetooth_off)));

        // Its radar opens with no mark and ignores the beep.
        host.click(AppHost.row(activity.findViewById(R.id.list), "Keys"));
        host.idleFor(2);
        assertEquals("Keys", activity.getToolbar().getTitle().toString());
        assertEquals(View.INVISIBLE, marker().getVisibility());
        host.click(activity, R.id.btn_beep);
        // The beep is ignored, so nothing has ever been written to the alert characteristic.
        assertNull(tag.alert.getValue());
        host.click(upArrow());

        shadowOf(adapter).setEnabled(true);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        host.idleFor(1);
        // Two connections: the one made at login, and the one reopened when Bluetooth came back
        // on.
        assertEquals(2, shadowOf(tag.device).getBluetoothGatts().size());
        texts = AppHost.texts(activity);
        assertEquals(context.getString(R.string.lbl_bluetooth_device_state_connected), texts.get(texts.indexOf("Keys") + 1));
    }

    /**
     * An "iTrack" tag as far as Robolectric's shadows go: it shows its name to a scan and offers the
     * services ITrackDevice uses (pairing fff0/fff4, button ffe0/ffe1 with its 2902 descriptor,
     * immediate alert 1802/2a06, link loss 1803/2a06). The shadows answer a request inside the call;
     * the radio here hands each answer to the app later, on the main looper, as a device's stack does.
     * The button notifies only while the app has switched its notifications on.
     */
    private class Tag {
        /**
         * Shared with the app's scans and connections through the adapter's remote device for this
         * address.
         */
        final BluetoothDevice device;
        final BluetoothGattCharacteristic button = characteristic("ffe1", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        /**
         * The alert and link-loss characteristics share the 2a06 UUID and differ only by their
         * service, 1802 or 1803, so the app must pick them by service.
         */
        final BluetoothGattCharacteristic alert = characteristic("2a06", BluetoothGattCharacteristic.PROPERTY_WRITE);
        final BluetoothGattCharacteristic linkLoss = characteristic("2a06", BluetoothGattCharacteristic.PROPERTY_WRITE);
        /**
         * Stands for the button's notification switch. press checks its value.
         */
        final BluetoothGattDescriptor buttonConfig = new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE);
        final List<BluetoothGattService> services = new ArrayList<>();
        /**
         * Set by connect when the app opens a link. It is null until then, so goAway, leave and
         * comeBack need a prior connection.
         */
        BluetoothGatt gatt;
        /**
         * The app's own callback, captured before connect swaps in a Radio, and reused by
         * comeBack.
         */
        BluetoothGattCallback app;

        Tag(String address) {
            device = adapter.getRemoteDevice(address);
            shadowOf(device).setName("iTrack");
            button.addDescriptor(buttonConfig);
            services.add(service("fff0", characteristic("fff4", BluetoothGattCharacteristic.PROPERTY_WRITE)));
            services.add(service("ffe0", button));
            services.add(service("1802", alert));
            services.add(service("1803", linkLoss));
            // The shadow calls connect whenever the app opens a GATT connection to this device.
            shadowOf(device).setGattConnectionInterceptor(this::connect);
        }

        /**
         * In range of a scan: one about to start (the shadow hands it over then) and one going on.
         */
        void advertise() {
            ScanResult result = new ScanResult(device, null, -63, 0);
            ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
            // Queued for scans that have not started yet, and delivered straight away to every
            // scan callback already running.
            scanner.addScanResult(result);
            for (ScanCallback scan : scanner.getScanCallbacks())
                scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }

        void press() {
            // Notifies only while the descriptor holds ENABLE_NOTIFICATION_VALUE; otherwise the
            // press is silently lost.
            if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, buttonConfig.getValue()))
                radio.post(() -> app.onCharacteristicChanged(gatt, button));
        }

        void goAway() {
            // Reports a disconnection on the current connection. The app receives it through the
            // Radio installed on that connection, if there is one.
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }

        /**
         * Out of range until comeBack(): the link the app reopens does not come up meanwhile.
         */
        void leave() {
            goAway();
            // With no callback set, the reconnect the app starts reaches no one, so the tag stays
            // out of range.
            shadowOf(gatt).setGattCallback(null);
        }

        void comeBack() {
            // Wraps the saved callback in a new Radio before reporting the connection, so the app
            // hears it later, as it did at first.
            shadowOf(gatt).setGattCallback(new Radio(app));
            shadowOf(gatt).notifyConnection(device.getAddress());
        }

        private void connect(BluetoothGatt gatt) {
            this.gatt = gatt;
            // The services are registered before the connection is announced, so a discovery
            // started once the app hears of the connection finds them.
            final ShadowBluetoothGatt shadow = shadowOf(gatt);
            for (BluetoothGattService service : services)
                shadow.addDiscoverableService(service);
            shadow.setRssi(-63);
            app = shadow.getGattCallback();
            // From here on, every shadow answer goes through Radio and reaches the app later, on
            // the main looper.
            shadow.setGattCallback(new Radio(app));
            // The connection itself is also reported later, not inside the app's connect call.
            radio.post(() -> shadow.notifyConnection(device.getAddress()));
        }
    }

    /**
     * Overrides five callbacks, and each one posts the same call to the app's callback through the
     * radio. Any other callback falls to BluetoothGattCallback's empty defaults, so the app never
     * hears it this way. The button's change notice is posted by press directly.
     */
    private class Radio extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Radio(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            radio.post(() -> app.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            radio.post(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            radio.post(() -> app.onCharacteristicWrite(gatt, characteristic, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            radio.post(() -> app.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Counted when the shadow answers, before the app receives the value.
            rssiReads++;
            radio.post(() -> app.onReadRemoteRssi(gatt, rssi, status));
        }
    }

    private static UUID uuid(String shortId) {
        // Expands a 16-bit id into the Bluetooth base UUID; for example, "2902" becomes
        // 00002902-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    private static BluetoothGattCharacteristic characteristic(String shortId, int properties) {
        // Every fake characteristic gets write permission, whatever its properties.
        return new BluetoothGattCharacteristic(uuid(shortId), properties, BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    private static BluetoothGattService service(String shortId, BluetoothGattCharacteristic characteristic) {
        // Builds a primary service holding one characteristic, which is all each fake service
        // needs.
        BluetoothGattService service = new BluetoothGattService(uuid(shortId), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        return service;
    }
}
