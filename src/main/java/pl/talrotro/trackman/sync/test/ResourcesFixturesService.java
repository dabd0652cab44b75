/*
 * Prepares the shared Resources object and tells waiting components when it is ready. Each intent
 * seeds device models only when their table is empty, pauses five seconds, stores the loaded
 * Resources in Configuration and then sends the resources-loaded broadcast that RandomSyncService
 * waits for. The database context is opened in onCreate and released in onDestroy.
 */
package pl.talrotro.trackman.sync.test;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.configuration.Resources;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.sync.ResourcesSyncService;

/**
 * Test service that loads the resources and broadcasts when they are loaded.
 */
public class ResourcesFixturesService extends IntentService {
    private IDbContext dbHelper;
    private LocalBroadcastManager broadcastManager;

    public ResourcesFixturesService() {
        super("ResourcesFixturesService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        dbHelper = Configuration.getDbContext(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (dbHelper.getDeviceModelDao().countOf() == 0)
            createResources();
        try {
            //for testing
            Thread.sleep(5000);
        } catch (InterruptedException ex) {
            // An interrupted pause is only printed; loading still goes on.
            ex.printStackTrace();
        }
        // Resources must be set before the broadcast, since receivers restart work that reads
        // Configuration.getResources() and would otherwise park themselves again.
        Configuration.setResources(Resources.load(this, R.drawable.device_icon_car, false, 0));
        broadcastManager.sendBroadcast(new Intent(ResourcesSyncService.ACTION_RESOURCES_LOADED));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Configuration.releaseDbContext();
    }

    private void createResources() {

    }
}
