package pl.talrotro.trackman.configuration;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.logentries.logger.AndroidLogger;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.OrmHelper;
import pl.talrotro.trackman.db.daos.SynchronizationDao;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.sync.ApiClient;
import pl.talrotro.trackman.sync.IApiClient;
import pl.talrotro.trackman.sync.ISessionManager;
import pl.talrotro.trackman.sync.ISyncManager;
import pl.talrotro.trackman.sync.dtos.UserPermission;
import pl.talrotro.trackman.utils.map.IMapObject;

/**
 * Process-wide access to the active MainFactory and to the state shared by the whole app: synced
 * resources, the user's permissions and the free history length. Until setUp is called the
 * trackman defaults are active.
 */
public final class Configuration {
    /**
     * Days of positions and alerts the app keeps and syncs; the same cap as Device.getHistoryLength.
     */
    private static final int HISTORY_DAYS = 45;
    /**
     * The demo account of the server.
     */
    private static final String DEMO_USER = "testowy";

    /**
     * Volatile, so a factory set up on one thread is seen on all threads.
     */
    private static volatile MainFactory factory;
    private static volatile Resources resources;
    /**
     * Null until the first session check loads them.
     */
    private static volatile Set<UserPermission> permissions;
    /**
     * Days of free history until setFreeHistoryLength is called.
     */
    private static volatile int freeHistoryLength = 2;

    private Configuration() {
    }

    public static void setUp(MainFactory mainFactory) {
        factory = mainFactory;
    }

    private static MainFactory getFactory() {
        // Until setUp is called, the trackman defaults are built on first use. A later setUp
        // replaces them.
        if (factory == null)
            factory = new MainFactory.Builder().create();
        return factory;
    }

    public static Prefs getPrefs(Context context) {
        // Builds a new Prefs on each call, backed by the active factory's defaults.
        return new Prefs(context, getFactory().prefsDefaults);
    }

    /**
     * Reference-counted: each call must be matched by one releaseDbContext. It is the same helper
     * OpenHelperManager gives out, so either release works.
     */
    public static IDbContext getDbContext(Context context) {
        return OpenHelperManager.getHelper(context, OrmHelper.class);
    }

    public static void releaseDbContext() {
        OpenHelperManager.releaseHelper();
    }

    public static ISyncManager getSyncManager(Context context) {
        // Asks the factory on every call. The default factory makes a new manager each time.
        return getFactory().syncManagerFactory.create(context);
    }

    public static ISessionManager getSessionManager(Context context) {
        return getFactory().sessionManagerFactory.create(context);
    }

    /**
     * The client talks to the server address stored in Prefs; a changed address may use a
     * self-signed certificate.
     */
    public static IApiClient createApiClient(Context context, SynchronizationDao syncs) {
        Prefs prefs = getPrefs(context);
        // The address is read on each call, so a changed address applies only to clients created
        // afterwards.
        return new ApiClient(context, syncs, prefs.getserverAddress(), prefs.wasServerAddressChanged());
    }

    /**
     * Null until the first resource sync has finished.
     */
    public static Resources getResources() {
        return resources;
    }

    public static void setResources(Resources res) {
        resources = res;
    }

    public static void startResourcesSync(Context context) {
        getFactory().resManager.syncResources(context);
    }

    public static boolean hasPermission(UserPermission permission) {
        // Read once, so that a concurrent setPermissions cannot swap the set between the null
        // check and contains.
        Set<UserPermission> granted = permissions;
        // Gives false before the first session check has loaded any permissions.
        return granted != null && granted.contains(permission);
    }

    /**
     * Before the first session check of this process, the permissions stored in Prefs are used.
     */
    public static boolean hasPermission(Context context, UserPermission permission) {
        Set<UserPermission> granted = permissions;
        if (granted == null)
            granted = getPrefs(context).getUserPermissions();
        return granted.contains(permission);
    }

    public static void setPermissions(Set<UserPermission> userPermissions) {
        permissions = userPermissions;
    }

    public static int getFreeHistoryLength() {
        return freeHistoryLength;
    }

    public static void setFreeHistoryLength(int days) {
        freeHistoryLength = days;
    }

    /**
     * The oldest position kept and synced. Needs no set-up, because every new Device reads it.
     */
    public static Date getPositionHistoryStart() {
        // Computed on every call, so the start moves forward with the current time.
        return daysAgo(HISTORY_DAYS);
    }

    /**
     * The oldest alert kept, and the start of the first alerts sync.
     */
    public static Date getAlertsHistoryStart() {
        return daysAgo(HISTORY_DAYS);
    }

    private static Date daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        // Adding a negative day count rolls back over months and years and keeps the time of day.
        cal.add(Calendar.DAY_OF_MONTH, -days);
        return cal.getTime();
    }

    /**
     * No remote logger is configured, so callers skip remote logging.
     */
    public static AndroidLogger getLogger() {
        return null;
    }

    public static boolean isDemo(Context context) {
        // A null username gives false.
        return DEMO_USER.equals(getSessionManager(context).getUsername());
    }

    public static void showNoPermissionDialog(Activity activity) {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.alert_insufficient_privileges_title)
                .setMessage(R.string.alert_insufficient_privileges_message)
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
    }

    public static void showNoAccessDialog(Activity activity, int messageResId) {
        new AlertDialog.Builder(activity)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
    }

    public static Fragment getDetailsFragment(Device device) {
        return getFactory().detailsFragmentFactory.create(device);
    }

    public static Fragment createStatsFragment(Device device) {
        return getFactory().statsFragmentFactory.create(device);
    }

    /**
     * The history map of one device.
     */
    public static Fragment createOnlineMapFragment(Device device) {
        return getFactory().onlineMapFragmentFactory.create(device);
    }

    public static FullScreenDialog createEditDeviceDialog(Device device) {
        return getFactory().editDeviceDialogFactory.create(device);
    }

    public static FullScreenDialog createGeneralSettingsDialog() {
        return getFactory().generalSettingsDialogFactory.create();
    }

    public static FullScreenDialog createNotificationSettingsDialog() {
        return getFactory().notificationSettingsDialogFactory.create();
    }

    public static IMapObject createGeofenceMapObject(Geofence geofence) {
        return getFactory().geofenceMapObjectFactory.create(geofence);
    }
}
