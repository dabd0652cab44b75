/*
 * Runs MainActivity's account flows against a local TrackingServer and checks screens, dialogs,
 * toasts, prefs and started services. Each test first calls startServer, which may swap one
 * top-level entry of the sample data, and then start, which builds the activity and settles it
 * through AppHost. Version tests also wipe the stored synchronization records before starting.
 * tearDown stops whatever server the field holds, so a test that moves to another server must
 * store it there.
 */
package pl.talrotro.petio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;

import pl.talrotro.petio.R;
import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.fragments.DemoRulesFragment;
import pl.talrotro.trackman.fragments.DeviceListFragment;
import pl.talrotro.trackman.fragments.LoginFragment;
import pl.talrotro.trackman.fragments.RegisterFragment;
import pl.talrotro.trackman.fragments.RulesFragment;
import pl.talrotro.trackman.sync.dtos.UserPermission;
import server.TrackingServer;

/**
 * The account jobs from MainActivity against the stand-in server: login form, registration, logout,
 * the hidden service login, the public demo, rules, the version and session checks.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private TrackingServer server;
    /**
     * Kept so lifecycle tests can pause, stop, restart or destroy the activity while a request is
     * still pending.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        // When serviceLoginSetsTheServerAddressAndShowsIt swaps in its second server, that is the
        // one stopped here.
        server.stop();
        host.shutdown();
    }

    /**
     * The sample data with one top-level entry replaced (none when key is null).
     */
    private void startServer(String key, String json) throws Exception {
        JsonObject data = AppHost.sampleData();
        // The JSON goes through Gson's lenient parser, so the tests can write unquoted keys and
        // single quotes. An example is startServer("appVersion", "{androidRequired: '1.0.1',
        // ...}"), which replaces the whole appVersion object.
        if (key != null)
            data.add(key, JsonParser.parseString(json));
        server = AppHost.startServer(data);
    }

    /**
     * The app's database outlives a test (services keep it open), so each version case starts
     * with no check made yet.
     */
    private void startWithoutAnyVersionCheck() throws Exception {
        // The records must be deleted before the activity is built, because the check runs as the
        // app starts. Releasing the context returns the database to the app unchanged.
        Configuration.getDbContext(context).getSynchronizationDao().deleteAll();
        Configuration.releaseDbContext();
        start();
    }

    private void start() throws Exception {
        // setup() takes the activity through create, start and resume. settle() then runs the
        // services it started until three rounds pass without one.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        host.settle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Fills the registration form (e-mail, password) and taps its button.
     */
    private void register(String email, String password) throws Exception {
        // The form is the parent of the terms-of-service text. Children 0 and 1 are taken as the
        // e-mail and password fields, and the last child as the submit button, so reordering that
        // layout breaks this helper.
        ViewGroup form = (ViewGroup) ((ViewGroup) view(R.id.content).findViewById(R.id.tv_terms_of_service).getParent());
        ((EditText) form.getChildAt(0)).setText(email);
        ((EditText) form.getChildAt(1)).setText(password);
        form.getChildAt(form.getChildCount() - 1).performClick();
    }

    @Test
    public void emptyFieldsAreRefusedByTheForm() throws Exception {
        startServer(null, null);
        start();
        ((EditText) view(R.id.et_login_email)).setText("anna@example.com");
        // This uses a plain performClick and main looper idle rather than host.click. settle()
        // would take started services off the queue, so the null check below could no longer show
        // that no login request went out.
        view(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the empty password field is flagged; the filled e-mail field keeps no error.
        assertNull(((EditText) view(R.id.et_login_email)).getError());
        assertEquals(activity.getString(R.string.err_required_field), ((EditText) view(R.id.et_login_password)).getError());
        assertFalse(AppHost.spinnerShown());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void registeringLeadsBackToTheLoginWithTheEmailFilledIn() throws Exception {
        startServer(null, null);
        start();
        host.click(activity, R.id.btn_register);
        assertTrue(AppHost.screen(activity) instanceof RegisterFragment);
        register("nowy@example.com", "nowy1234");
        // settle() runs the registration call through to its reply, and the success alert opens.
        host.settle();

        assertFalse(AppHost.spinnerShown());
        host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppHost.screen(activity) instanceof LoginFragment);
        // After registration the e-mail comes back pre-filled, so only the password is typed
        // below. The new account then logs in on the same server.
        assertEquals("nowy@example.com", ((EditText) view(R.id.et_login_email)).getText().toString());

        ((EditText) view(R.id.et_login_password)).setText("nowy1234");
        host.click(activity, R.id.btn_login);
        assertTrue(AppHost.screen(activity) instanceof DeviceListFragment);
    }

    @Test
    public void registerErrorsCloseTheProgressDialog() throws Exception {
        startServer(null, null);
        start();
        host.click(activity, R.id.btn_register);
        // This address already exists in the sample data, since other tests log in with it, so the
        // server refuses it as a duplicate.
        register("anna@example.com", "secret12");
        host.settle();
        assertFalse(AppHost.spinnerShown());
        assertEquals(activity.getString(R.string.err_register_user_exists), AppHost.dialogMessage());

        // With the server stopped, the next request fails to connect. The spinner must still
        // close, and the user stays on the registration form.
        server.stop();
        register("nowy@example.com", "secret12");
        host.settle();
        assertFalse(AppHost.spinnerShown());
        assertEquals(activity.getString(R.string.err_server_unavailable), AppHost.dialogMessage());
        assertTrue(AppHost.screen(activity) instanceof RegisterFragment);
    }

    @Test
    public void registrationPendingWhenTheScreenStopsLeavesNoSpinner() throws Exception {
        startServer(null, null);
        start();
        host.click(activity, R.id.btn_register);
        register("nowy@example.com", "nowy1234");
        // The activity is stopped before settle(), so the registration reply arrives while it is
        // not visible.
        controller.pause().stop();
        host.settle();
        controller.restart().start().resume();
        host.settle();

        assertFalse(AppHost.spinnerShown());
        assertTrue(AppHost.screen(activity) instanceof RegisterFragment);
    }

    @Test
    public void loginPendingWhenTheAppIsClosedEndsWithIt() throws Exception {
        startServer(null, null);
        start();
        ((EditText) view(R.id.et_login_email)).setText("anna@example.com");
        ((EditText) view(R.id.et_login_password)).setText("anna1234");
        // performClick without settle() leaves the login request pending. The activity is
        // destroyed before it is answered.
        view(R.id.btn_login).performClick();
        controller.pause().stop().destroy();
        host.settle();

        assertFalse(AppHost.spinnerShown());
    }

    @Test
    public void logoutFromTheMoreMenuClosesTheAppAndTheNextStartShowsTheLogin() throws Exception {
        startServer(null, null);
        start();
        host.logIn(activity, "anna@example.com", "anna1234");
        host.click(activity, R.id.tab_more);
        // The menu is rebuilt after switching to the More tab, and settled, so the logout item
        // exists and its visibility can be read.
        activity.invalidateOptionsMenu();
        host.settle();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.logout).isVisible());
        shadowOf(activity).clickMenuItem(R.id.logout);
        host.settle();

        // Logout both finishes the activity and clears the session id. start() then builds a fresh
        // activity, which still fills in the remembered e-mail.
        assertTrue(activity.isFinishing());
        assertNull(Configuration.getPrefs(context).getApiSessionId());
        start();
        assertTrue(AppHost.screen(activity) instanceof LoginFragment);
        assertEquals("anna@example.com", ((EditText) view(R.id.et_login_email)).getText().toString());
    }

    @Test
    public void publicDemoNeedsTheTermsAndItsBannerLogsOut() throws Exception {
        startServer(null, null);
        start();
        host.click(activity, R.id.btn_demo);
        assertTrue(AppHost.screen(activity) instanceof DemoRulesFragment);
        // Accept stays disabled until the terms box is ticked.
        assertFalse(view(R.id.btn_accept).isEnabled());
        host.click(activity, R.id.cb_accept);
        host.click(activity, R.id.btn_accept);

        assertTrue(AppHost.screen(activity) instanceof DeviceListFragment);
        // The expected device name is one from the demo account's data on the server.
        assertTrue(AppHost.texts(view(R.id.content)).contains("Azor"));
        assertFalse(AppHost.spinnerShown());
        host.click(activity, R.id.btn_logout);
        assertTrue(AppHost.screen(activity) instanceof LoginFragment);
        assertNull(Configuration.getPrefs(context).getApiSessionId());
        // Unlike a normal logout, leaving the demo clears the e-mail field.
        assertEquals("", ((EditText) view(R.id.et_login_email)).getText().toString());
    }

    @Test
    public void backingOutOfTheDemoTermsLeavesNoSpinnerOnTheNextTry() throws Exception {
        startServer(null, null);
        start();
        host.click(activity, R.id.btn_demo);
        // Cancelling the demo terms must not leave a spinner behind that the second attempt would
        // show.
        host.click(activity, R.id.btn_cancel);
        assertTrue(AppHost.screen(activity) instanceof LoginFragment);
        host.click(activity, R.id.btn_demo);
        host.click(activity, R.id.cb_accept);
        host.click(activity, R.id.btn_accept);

        assertTrue(AppHost.screen(activity) instanceof DeviceListFragment);
        assertFalse(AppHost.spinnerShown());
    }

    @Test
    public void serviceLoginSetsTheServerAddressAndShowsIt() throws Exception {
        startServer(null, null);
        start();
        // Port 0 lets the system pick a free port, so both servers run side by side.
        TrackingServer other = TrackingServer.start(new File("stubs/server/sample-data.json"), 0);
        String address = other.getBaseUrl();
        // The service account name with a password of setaddr plus a URL changes the server
        // address rather than logging in. The login field is emptied afterwards.
        host.logIn(activity, "@@/dm/root", "setaddr " + address);
        assertEquals(address, Configuration.getPrefs(context).getserverAddress());
        assertEquals("Server address set to " + address, ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) view(R.id.et_login_email)).getText().toString());

        host.logIn(activity, "@@/dm/root", "info");
        // The info command reports the app version, 1.0.0 in this build, and the address now set.
        // The version tests below compare against that version.
        assertEquals("version: 1.0.0\nserver address: " + address, AppHost.dialogMessage());
        assertTrue(AppHost.screen(activity) instanceof LoginFragment);
        // The app talks to the address set.
        server.stop();
        // The field now holds the second server, so the login below reaches it and tearDown stops
        // it.
        server = other;
        host.logIn(activity, "anna@example.com", "anna1234");
        assertTrue(AppHost.screen(activity) instanceof DeviceListFragment);
    }

    @Test
    public void rulesAreAnsweredOnceAndTheNextLoginKeepsTheUsersSettings() throws Exception {
        // Rule 1 is obligatory and rule 2 optional; the list is expected to show them in that
        // order.
        startServer("rules", "[{id: 1, url: 'https://example.com/terms', isObligatory: true, "
                + "startDate: '2024-01-01T00:00:00+0000', description: 'Terms of service'}, "
                + "{id: 2, url: 'https://example.com/news', isObligatory: false, "
                + "startDate: '2024-01-01T00:00:00+0000', description: 'News'}]");
        start();
        host.logIn(activity, "ewa", "ewa12345");
        assertTrue(AppHost.screen(activity) instanceof RulesFragment);
        assertFalse(view(R.id.btn_accept).isEnabled());
        // Ticking only the optional rule leaves Accept disabled, and ticking the obligatory one
        // enables it. The optional one is then unticked again before accepting.
        ruleBox(1).performClick();
        assertFalse(view(R.id.btn_accept).isEnabled());
        ruleBox(0).performClick();
        assertTrue(view(R.id.btn_accept).isEnabled());
        ruleBox(1).performClick();
        host.click(activity, R.id.btn_accept);
        assertTrue(AppHost.screen(activity) instanceof DeviceListFragment);

        // A setting of this user, kept across the user's own logins.
        Prefs prefs = Configuration.getPrefs(context);
        // A per-user setting changed after accepting. It must survive a logout and a second login
        // that no longer asks about the rules.
        prefs.setDefaultHistoryTime(12);
        Configuration.getSyncManager(activity).startLogout();
        host.settle();
        assertTrue(AppHost.screen(activity) instanceof LoginFragment);
        host.logIn(activity, "ewa", "ewa12345");
        assertTrue(AppHost.screen(activity) instanceof DeviceListFragment);
        assertEquals(12, prefs.getDefaultHistoryTime());
    }

    private View ruleBox(int row) {
        RecyclerView list = (RecyclerView) view(R.id.rv_rules);
        // getChildAt counts the rows laid out on screen, which match list positions only while the
        // list is unscrolled.
        return list.getChildAt(row).findViewById(R.id.cb_rules_version);
    }

    @Test
    public void forcedUpdateBlocksTheApp() throws Exception {
        // The required 1.0.1 is above the app's 1.0.0, so the app must not go on.
        startServer("appVersion", "{androidRequired: '1.0.1', androidVersion: '1.0.1'}");
        startWithoutAnyVersionCheck();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(R.string.alert_app_too_old), AppHost.dialogMessage());
        // No screen is placed under the blocking dialog. Its negative button closes the app.
        assertNull(AppHost.screen(activity));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRequiredVersionWithMoreNumbersBlocksTheApp() throws Exception {
        startServer("appVersion", "{androidRequired: '1.0.0.1', androidVersion: '1.0.0.1'}");
        startWithoutAnyVersionCheck();
        assertEquals(activity.getString(R.string.alert_app_too_old), AppHost.dialogMessage());
    }

    @Test
    public void optionalUpdateCanBeDismissed() throws Exception {
        // The required 0.9 is below the app's version and the newest, 1.1, is above it. So the
        // update is offered, but the app may go on.
        startServer("appVersion", "{androidRequired: '0.9', androidVersion: '1.1'}");
        startWithoutAnyVersionCheck();
        assertEquals(activity.getString(R.string.alert_app_outdated), AppHost.dialogMessage());
        assertNull(AppHost.screen(activity));

        host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(AppHost.screen(activity) instanceof LoginFragment);
    }

    @Test
    public void optionalUpdateGoesOnAfterTheShop() throws Exception {
        startServer("appVersion", "{androidRequired: '0.9', androidVersion: '1.1'}");
        startWithoutAnyVersionCheck();

        // The positive button opens the store page for this package, and the login screen still
        // follows.
        host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(AppHost.screen(activity) instanceof LoginFragment);
    }

    @Test
    public void specialMessageIsShownOnceTheVersionIsChecked() throws Exception {
        // Both versions equal the app's, so no update dialog appears and only the server's message
        // is shown. Its neutral button opens messageUrl.
        startServer("appVersion", "{androidRequired: '1.0.0', androidVersion: '1.0.0', messageKey: 'msg_break', "
                + "localizedMessage: 'No service on Sunday', messageUrl: 'https://example.com/break'}");
        startWithoutAnyVersionCheck();

        assertEquals("No service on Sunday", AppHost.dialogMessage());
        assertTrue(AppHost.screen(activity) instanceof LoginFragment);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/break", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sessionCheckGivesThePermissionsAndLogsOutAUserWithoutMobileAccess() throws Exception {
        startServer(null, null);
        start();
        // This sample user lacks ALLOW_MOBILE, so the session check logs the user out after the
        // login succeeds.
        host.logIn(activity, "web@example.com", "web12345");
        assertTrue(AppHost.screen(activity) instanceof LoginFragment);
        assertEquals(activity.getString(R.string.err_no_mobile_permission), ShadowToast.getTextOfLatestToast());
        assertNull(Configuration.getPrefs(context).getApiSessionId());
        // The server's permissions of this user, and no others.
        assertTrue(Configuration.hasPermission(UserPermission.HISTORY_READ));
        assertFalse(Configuration.hasPermission(UserPermission.ALLOW_MOBILE));
    }

    @Test
    public void aLoginRefusedWithoutABodyIsShownAsAFailure() throws Exception {
        startServer(null, null);
        // A server answering every request with 401 and no body.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            // A length of -1 tells the HTTP server to send the 401 status with no response body.
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        bare.start();
        try {
            // This overrides the address startServer just set. It must come before start() so the
            // app's requests go to the bare server.
            Configuration.getPrefs(context).setServerAddress("http://127.0.0.1:" + bare.getAddress().getPort() + "/api/v1/");
            start();
            host.logIn(activity, "anna@example.com", "anna1234");
            assertTrue(AppHost.screen(activity) instanceof LoginFragment);
            assertEquals(activity.getString(R.string.err_login_failure), ShadowToast.getTextOfLatestToast());
        } finally {
            // The finally block stops the bare server even when an assertion fails.
            bare.stop(0);
        }
    }
}
