/*
 * Checks rules Configuration keeps under the default factory: which permission set the sync
 * starters consult, how the shared database helper is counted and closed, and how the history
 * start dates relate to a device's history length. Before each test Configuration is set up afresh
 * and loaded permissions are cleared, so stored prefs are the only permission source until a test
 * loads a set.
 */
package pl.talrotro.trackman.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Date;
import java.util.EnumSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.OrmHelper;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.sync.ServerSyncManager;
import pl.talrotro.trackman.sync.dtos.UserPermission;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The application has set up the petio factory; these rules are those of the defaults. */
    @Before
    public void resetConfiguration() {
        Configuration.setUp(new MainFactory.Builder().create());
        // null means no session check has loaded permissions yet.
        Configuration.setPermissions(null);
    }

    /**
     * Takes the next service intent the shadowed application recorded; null means nothing was
     * started, which is how a refused sync shows.
     */
    private String nextStartedAction() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getAction();
    }

    @Test
    public void permissionsAreCheckedThroughBothOverloads() {
        // The stored prefs allow alert reading only.
        Configuration.getPrefs(app).setUserPermissions(EnumSet.of(UserPermission.ALERTS_READ));
        ServerSyncManager sync = new ServerSyncManager(app);

        // Before a session check has loaded them, only the overload given a context reads the
        // stored permissions.
        sync.startAlertsSync();
        assertEquals("pl.talrotro.autogts.action.SYNC_ALERTS", nextStartedAction());
        sync.startNotificationSettingsSync();
        assertNull(nextStartedAction());

        // Once loaded, both follow the loaded set.
        Configuration.setPermissions(EnumSet.of(UserPermission.NOTIFICATIONS));
        sync.startAlertsSync();
        // ALERTS_READ is not in the loaded set, so the stored prefs no longer allow the alerts
        // sync.
        assertNull(nextStartedAction());
        sync.startNotificationSettingsSync();
        assertEquals("pl.talrotro.autogts.action.SYNC_ALERT_SETTINGS", nextStartedAction());
    }

    @Test
    public void dbContextIsSharedAndClosedByTheLastRelease() {
        // getDbContext and OpenHelperManager hand out the same OrmHelper, so these are three
        // acquisitions of one helper.
        IDbContext first = Configuration.getDbContext(app);
        IDbContext second = Configuration.getDbContext(app);
        // StatsLoader takes the same helper straight from OpenHelperManager.
        OrmHelper helper = OpenHelperManager.getHelper(app, OrmHelper.class);
        assertSame(first, second);
        assertSame(first, helper);

        // Three acquisitions need three releases: after two the helper is still open, and the
        // third closes it.
        Configuration.releaseDbContext();
        OpenHelperManager.releaseHelper();
        assertTrue(helper.isOpen());
        Configuration.releaseDbContext();
        assertFalse(helper.isOpen());

        // After closing, a new acquisition builds a fresh helper; it is released again so that
        // later tests start with none open.
        IDbContext reopened = Configuration.getDbContext(app);
        assertNotSame(first, reopened);
        Configuration.releaseDbContext();
    }

    @Test
    public void historyStartsCoverTheLongestHistoryADeviceShows() {
        // The device stays valid for one more day, 86400000 ms.
        Device device = new Device.Builder().historyLength(60)
                .validTo(new Date(System.currentTimeMillis() + 86400000L)).build();
        long positionStart = Configuration.getPositionHistoryStart().getTime();

        // Compared within 60000 ms, one minute, because each side reads the clock separately.
        assertEquals(device.getHistoryStartInMillis(), positionStart, 60000);
        // A new device syncs its positions from there.
        assertEquals(positionStart, new Device().getLastSync().getTime(), 60000);
        // Alerts are kept at least as long.
        assertTrue(Configuration.getAlertsHistoryStart().getTime() <= device.getHistoryStartInMillis() + 60000);
    }
}
