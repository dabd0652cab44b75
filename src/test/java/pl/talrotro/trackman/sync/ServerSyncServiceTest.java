package pl.talrotro.trackman.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.model.Device;
import server.TrackingServer;

/**
 * Drives ServerSyncService through ServerSyncManager against the stand-in tracking server started
 * with the sample data; the app reaches it only through its server address setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncServiceTest {
    private TrackingServer server;
    private Context context;
    private ServerSyncManager manager;
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        server = TrackingServer.start(new File("stubs/server/sample-data.json"), 0);
        context = RuntimeEnvironment.getApplication();
        Configuration.getPrefs(context).setServerAddress(server.getBaseUrl());
        manager = new ServerSyncManager(context);
        IntentFilter filter = new IntentFilter(ServerSyncService.ACTION_LOGGED_IN);
        filter.addAction(ServerSyncService.ACTION_ERROR_OCCURRED);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the intent ServerSyncManager has just started through a created ServerSyncService.
     */
    private void runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<ServerSyncService> controller = Robolectric.buildService(ServerSyncService.class, intent).create();
        controller.get().onHandleIntent(intent);
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginStoresTheSessionAndDevicesAndPositionsArrive() {
        manager.startLogin("anna@example.com", "anna1234");
        runStartedService();
        Prefs prefs = Configuration.getPrefs(context);
        assertNotNull(prefs.getApiSessionId());
        assertEquals("anna@example.com", prefs.getUserName());
        assertEquals(ServerSyncService.ACTION_LOGGED_IN, broadcasts.get(0).getAction());

        // The next services send the stored session back as the restored cookie.
        manager.startDevicesSync(false);
        runStartedService();
        manager.startPositionsSync(1);
        runStartedService();

        IDbContext db = Configuration.getDbContext(context);
        try {
            assertEquals(2, db.getDeviceDao().queryForAll().size());
            Device device = db.getDeviceDao().queryForId(1);
            assertEquals("Burek", device.getName());
            // All pages came (5 positions each): the sync point reached the newest position.
            Date newest = device.getLastPosition().getDeviceTime();
            assertEquals(newest.getTime() / 1000, device.getLastSync().getTime() / 1000);
            assertTrue(db.getPositionDao().queryForAllArchivePositions(1, new Date(0), new Date()).size() >= 12);
        } finally {
            Configuration.releaseDbContext();
        }
    }

    @Test
    public void wrongPasswordEndsInTheErrorBroadcast() {
        manager.startLogin("anna@example.com", "wrong");
        runStartedService();

        assertEquals(1, broadcasts.size());
        assertEquals(ServerSyncService.ACTION_ERROR_OCCURRED, broadcasts.get(0).getAction());
        assertEquals(context.getString(R.string.err_login_failure),
                broadcasts.get(0).getStringExtra(ServerSyncService.EXTRA_ERROR_INFO));
        assertNull(Configuration.getPrefs(context).getApiSessionId());
    }
}
