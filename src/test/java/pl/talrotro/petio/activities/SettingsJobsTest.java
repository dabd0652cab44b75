/*
 * Exercises the more tab of a logged-in session under Robolectric. Each test starts a local
 * TrackingServer from AppHost's sample data, logs the sample user in, opens the more tab, and then
 * clicks through the settings, about, web, shop, help, contact and geofence entries. Results are
 * read back from Configuration's prefs and resources, from what AppHost reports as the top
 * fragment and the current screen, and from the intents the shadowed activity records as started.
 * The setup adds a German strings file so one test can resync after switching the default locale,
 * and the last two tests build a tile and a grid directly instead of going through a screen.
 */
package pl.talrotro.petio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import pl.talrotro.petio.R;
import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.configuration.Resources;
import pl.talrotro.trackman.dialogs.NotificationSettingsDialog;
import pl.talrotro.trackman.fragments.ExtraFragment;
import pl.talrotro.trackman.fragments.GeofencesFragment;
import pl.talrotro.trackman.settings.AlertSettings;
import pl.talrotro.trackman.settings.AlertSettings.AlertMode;
import pl.talrotro.trackman.settings.AlertSettings.AlertType;
import pl.talrotro.trackman.sync.dtos.UserPermission;
import pl.talrotro.trackman.views.ExtrasItem;
import pl.talrotro.trackman.views.UniformGridLayout;
import server.TrackingServer;

/**
 * The more tab and the settings hub, as the logged-in sample user runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Application context used to read Configuration's prefs and the packaged assets.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Harness that starts the logged-in activity and performs the clicks; it is shut down in
     * tearDown after the server stops.
     */
    private final AppHost host = new AppHost();
    private TrackingServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The extra strings file is added before startServer, so the server has it from the start.
        JsonObject data = AppHost.sampleData();
        // A second language, for a phone switched to it.
        data.getAsJsonObject("strings").add("de.json", JsonParser.parseString("{err_login_failure: 'Falsches Passwort'}"));
        server = AppHost.startServer(data);
        // Login goes to the server started on the line above, so the server must be running first.
        activity = host.startLoggedIn("anna@example.com", "anna1234");
        // Every test begins on the more tab, and the ids clicked later are reached from there.
        host.click(activity, R.id.tab_more);
    }

    @After
    public void tearDown() {
        server.stop();
        host.shutdown();
    }

    /**
     * Collects the texts under the view of the fragment AppHost reports on top of the tab, which
     * shows which screen is open.
     */
    private List<String> fullScreenTexts() {
        return AppHost.texts(AppHost.top(activity).getView());
    }

    /**
     * Depth-first walk that adds every view of the given type to found, first the root and then
     * the children in index order. It returns the same list so callers can index it, for example
     * the settings' SeekBars in layout order.
     */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                views(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    @Test
    public void generalSettingsAreSaved() throws Exception {
        host.click(activity, R.id.btn_settings);
        host.click(activity, R.id.map_settings);
        // The bars are indexed in depth-first layout order; bars 1 to 3 are left untouched.
        List<SeekBar> bars = views(AppHost.top(activity).getView(), SeekBar.class, new ArrayList<SeekBar>());
        bars.get(0).setProgress(11);  // history: from 1 h
        bars.get(4).setProgress(5);   // frequent positions: from 10 s by 10 s
        bars.get(5).setProgress(4);   // infrequent positions: from 1 min
        host.click(activity, R.id.confirm);

        Prefs prefs = Configuration.getPrefs(context);
        // Progress 11 on a scale that starts at 1 h stores 1 + 11 = 12 hours.
        assertEquals(12, prefs.getDefaultHistoryTime());
        // Five 10 s steps above the 10 s start give 10 + 5 × 10 = 60 s.
        assertEquals(60, prefs.getFrequentPositionFrequency());
        // Four one-minute steps above the 1 min start give 60 + 4 × 60 = 300 s.
        assertEquals(300, prefs.getInfrequentPositionFrequency());
        // After confirming, the hub is shown again, so its general settings button text can be
        // found.
        assertTrue(fullScreenTexts().contains(activity.getString(R.string.btn_general_settings)));
    }

    @Test
    public void closingGeneralSettingsWithoutSavingKeepsThePrefs() throws Exception {
        // The value before editing, to compare against after the dialog is closed.
        int history = Configuration.getPrefs(context).getDefaultHistoryTime();
        host.click(activity, R.id.btn_settings);
        host.click(activity, R.id.map_settings);
        // Moves the history bar without confirming.
        views(AppHost.top(activity).getView(), SeekBar.class, new ArrayList<SeekBar>()).get(0).setProgress(20);
        // A map type is also picked; it must not reach the prefs either, so the default map type
        // stays 0.
        host.click(activity, R.id.map_type_hybrid);

        // The close button of the dialog's toolbar.
        ArrayList<View> close = new ArrayList<>();
        // The close button has no text to match, so it is looked up by its content description,
        // which is the platform cancel string.
        AppHost.top(activity).getView().findViewsWithText(close, activity.getString(android.R.string.cancel),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        host.click(close.get(0));

        assertEquals(history, Configuration.getPrefs(context).getDefaultHistoryTime());
        assertEquals(0, Configuration.getPrefs(context).getDefaultMapType());
    }

    @Test
    public void notificationSettingsNeedTheirPermission() throws Exception {
        // The loaded permissions hold only ALLOW_MOBILE, without NOTIFICATIONS.
        Configuration.setPermissions(EnumSet.of(UserPermission.ALLOW_MOBILE));

        host.click(activity, R.id.btn_settings);
        host.click(activity, R.id.notification_settings);
        // An alert dialog appears instead of the notification settings dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(AppHost.top(activity) instanceof NotificationSettingsDialog);
    }

    /**
     * The resync runs the general sync (the server's notification settings), the session check
     * (the user's free history) and the app's own resource sync (its notification icon).
     */
    @Test
    public void resyncReloadsDataPermissionsAndResources() throws Exception {
        // Each value is reset to one the resync must overwrite: empty alert settings, zero free
        // history, and resources loaded with the car icon.
        Configuration.getPrefs(context).setAlertsSettings(new AlertSettings());
        Configuration.setFreeHistoryLength(0);
        Configuration.setResources(Resources.load(context, R.drawable.device_icon_car, false, 0));

        host.click(activity, R.id.btn_settings);
        host.click(activity, R.id.sync_resources);

        // Once the resync ends, the latest dialog is no longer showing and nothing is left over
        // the more tab.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AppHost.top(activity));
        assertTrue(AppHost.screen(activity) instanceof ExtraFragment);
        // Each expected value differs from the one set above, so each shows that its part of the
        // resync ran.
        assertEquals(AlertMode.NOTIFICATION, Configuration.getPrefs(context).getAlertsSettings().getMode(AlertType.GEOFENCE));
        assertEquals(30, Configuration.getFreeHistoryLength());
        assertEquals(R.drawable.ic_notification, Configuration.getResources().getNotificationIconId());
    }

    @Test
    public void resyncAfterTheLanguageChangedBringsItsStrings() throws Exception {
        // The default locale is switched before the resync so that it fetches the German strings
        // file added in setUp.
        Locale.setDefault(Locale.GERMANY);
        try {
            host.click(activity, R.id.btn_settings);
            host.click(activity, R.id.sync_resources);
            assertEquals("Falsches Passwort", Configuration.getResources().getMessage("err_login_failure"));
        } finally {
            // Restored in finally so that later tests in the same JVM keep the US locale.
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void aboutShowsTheAppTheCompanyAndTheLicences() throws Exception {
        host.click(activity, R.id.btn_settings);
        // The settings hub lists the about entry.
        assertTrue(fullScreenTexts().contains("About Petio"));
        host.click(activity, R.id.btn_about);
        assertTrue(fullScreenTexts().contains("Petio shows where your pets are."));

        host.click(activity, R.id.iv_dm_logo);
        // getNextStartedActivity takes the recorded intent off the shadow, so each call returns
        // the next one started.
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(activity.getString(R.string.misc_company_website), site.getDataString());

        host.click(activity, R.id.btn_about_licenses);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The licences dialog holds a WebView; the first one found under its decor view is the
        // page.
        WebView page = views(dialog.getWindow().getDecorView(), WebView.class, new ArrayList<WebView>()).get(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/licenses.html", url);
        // The asset name is the URL's last path segment, so the file the WebView was given is read
        // straight from the assets and searched for the library names.
        try (InputStream in = context.getAssets().open(Uri.parse(url).getLastPathSegment())) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("Gson"));
            assertTrue(html.contains("ORMLite"));
        }
    }

    @Test
    public void shopAndHelpOpenTheirPagesInTheBrowser() throws Exception {
        // Each intent is taken right after its click, so shop and help are matched in the order
        // they were started.
        host.click(activity, R.id.btn_purchase_device);
        Intent shop = shadowOf(activity).getNextStartedActivity();
        host.click(activity, R.id.btn_help);
        Intent help = shadowOf(activity).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(activity.getString(R.string.misc_shop_url), shop.getDataString());
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(activity.getString(R.string.misc_trackman_help_url), help.getDataString());
    }

    @Test
    public void contactWritesAMailWithTheAppAndTheDevice() throws Exception {
        host.click(activity, R.id.btn_contact_us);

        // The mail is a mailto URI whose scheme-specific part holds the recipient, subject and
        // body; the body names the app version and the device model.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        Uri uri = mail.getData();
        assertEquals("mailto", uri.getScheme());
        assertTrue(uri.getSchemeSpecificPart().startsWith("support@example.com?subject=Petio: feedback&body="));
        assertTrue(uri.getSchemeSpecificPart().contains("Petio v1.0.0(1)"));
        assertTrue(uri.getSchemeSpecificPart().contains("(" + Build.MODEL + ")"));
    }

    @Test
    public void webPageShowsOverTheTabAndBackReturns() throws Exception {
        host.click(activity, R.id.btn_web);
        assertTrue(fullScreenTexts().contains("Manage your devices of Petio in the web panel too: https://panel.example.com"));

        // settle is called before checking, so the back press has been handled.
        activity.onBackPressed();
        host.settle();
        assertNull(AppHost.top(activity));
        assertTrue(AppHost.screen(activity) instanceof ExtraFragment);
    }

    @Test
    public void geofencesTileOpensTheGeofencesAndBackReturns() throws Exception {
        host.click(activity, R.id.geofences);
        assertTrue(AppHost.screen(activity) instanceof GeofencesFragment);

        // The same back handling as for the web page, ending on the more tab again.
        activity.onBackPressed();
        host.settle();
        assertTrue(AppHost.screen(activity) instanceof ExtraFragment);
    }

    @Test
    public void tileMadeInCodeTakesAPress() {
        // The tile is built from a context alone, with no attributes, and must still pass its
        // pressed state on to its image view.
        ExtrasItem tile = new ExtrasItem(activity);
        tile.setPressed(true);
        assertTrue(tile.findViewById(R.id.extras_item_iv).isPressed());
    }

    /** A 2 by 2 grid with three tiles leaves its last cell empty. */
    @Test
    public void gridWithFewerTilesThanCellsLaysThemOut() {
        // Row and column counts come from an attribute set, as if the grid were inflated from XML.
        UniformGridLayout grid = new UniformGridLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rowCount, "2").addAttribute(R.attr.columnCount, "2").build());
        for (int i = 0; i < 3; i++)
            grid.addView(new View(activity));
        // An exact 200 by 200 spec splits into 100-pixel cells, so the third child lands in row 2,
        // column 1, at top 100.
        int size = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        grid.measure(size, size);
        grid.layout(0, 0, 200, 200);
        assertEquals(100, grid.getChildAt(2).getTop());
    }
}
