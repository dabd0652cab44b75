/*
 * Covers login and session handling in MainActivity: each test gets a fresh server and a started,
 * settled activity from setUp, then logs in through the host and checks which fragment is on
 * screen and which toast was shown. start can be called again inside a test to relaunch the app,
 * destroying the previous activity first, so a session stored by one start is seen by the next.
 * texts reads the strings under the content view.
 */
package pl.talrotro.petio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pl.talrotro.petio.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.fragments.DeviceListFragment;
import pl.talrotro.trackman.fragments.LoginFragment;
import server.TrackingServer;

/**
 * The start: MainActivity with the stand-in server, the user typing into the login form.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private TrackingServer server;
    /**
     * Kept so a later start can take the earlier activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        startServer();
        start();
    }

    @After
    public void tearDown() {
        server.stop();
        host.shutdown();
    }

    private void startServer() throws Exception {
        // Starts with the sample data; replacing server drops every session the old one knew.
        server = AppHost.startServer();
    }

    /**
     * A start after the first one closes the app first.
     */
    private void start() throws Exception {
        if (controller != null)
            controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets the activity's startup work, including any session check, finish before tests look
        // at the screen.
        host.settle();
    }

    private List<String> texts() {
        return AppHost.texts(activity.findViewById(R.id.content));
    }

    @Test
    public void loginShowsTheServersDevices() throws Exception {
        assertTrue(AppHost.screen(activity) instanceof LoginFragment);
        host.logIn(activity, "anna@example.com", "anna1234");

        assertTrue(AppHost.screen(activity) instanceof DeviceListFragment);
        assertTrue(texts().contains("Burek"));
        assertTrue(texts().contains("Mruczek"));
    }

    @Test
    public void hiddenDemoShowsItsRandomDevices() throws Exception {
        host.logIn(activity, "@@/dm/root", "demo");

        assertTrue(AppHost.screen(activity) instanceof DeviceListFragment);
        // The demo's devices are read from the app's local database, not from the server; the
        // context is released right after the query.
        List<Device> devices = Configuration.getDbContext(context).getDeviceDao().queryForAll();
        Configuration.releaseDbContext();
        assertFalse(devices.isEmpty());
        for (Device device : devices)
            assertTrue(texts().contains(device.getName()));
    }

    @Test
    public void wrongPasswordIsShownAndKeepsTheLogin() throws Exception {
        host.logIn(activity, "anna@example.com", "wrong");

        assertTrue(AppHost.screen(activity) instanceof LoginFragment);
        // A failed login stays on the login form and only shows a toast.
        assertEquals(activity.getString(R.string.err_login_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedSessionSkipsTheLoginUntilTheServerRejectsIt() throws Exception {
        host.logIn(activity, "anna@example.com", "anna1234");
        // Relaunching against the same server: the stored session is accepted and the login is
        // skipped.
        start();
        assertTrue(AppHost.screen(activity) instanceof DeviceListFragment);

        // A new server knows no session.
        server.stop();
        startServer();
        // Clears earlier toasts so the count below covers only this start.
        ShadowToast.reset();
        start();
        assertTrue(AppHost.screen(activity) instanceof LoginFragment);
        // Told once: nothing goes on after the refused check.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.err_logout_user), ShadowToast.getTextOfLatestToast());
    }
}
