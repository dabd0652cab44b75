/*
 * Refreshes the locally cached server resources each time the service handles an intent: localized
 * strings, device model images, device icons and per-device custom icons. It then rebuilds the
 * app-wide Resources from the intent's default-icon extras and announces this with a local
 * broadcast. onCreate opens the database context and builds an API client on its synchronization
 * DAO, and onDestroy releases that context. Each sync step asks the API client for data, and
 * database writes happen only inside the success handlers it passes.
 */
package pl.talrotro.trackman.sync;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.configuration.Resources;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.daos.DeviceDao;
import pl.talrotro.trackman.db.daos.DeviceIconDao;
import pl.talrotro.trackman.db.daos.LocalizedStringDao;
import pl.talrotro.trackman.db.daos.SynchronizationDao;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.DeviceIcon;
import pl.talrotro.trackman.db.model.DeviceModel;
import pl.talrotro.trackman.db.model.LocalizedString;
import pl.talrotro.trackman.sync.dtos.DeviceIconDto;
import pl.talrotro.trackman.sync.dtos.DeviceModelDto;

public class ResourcesSyncService extends IntentService {

    /**
     * Optional extras read by onHandleIntent and passed to Resources.load; when they are absent,
     * the car drawable, no rotation and notification icon id 0 are used.
     */
    public static final String EXTRA_DEFAULT_ICON_RES_ID = "pl.talrotro.trackman.extra.DEF_ICON_RES_ID";
    public static final String EXTRA_DEFAULT_ICON_CAN_ROTATE = "pl.talrotro.trackman.extra.DEF_ICON_CAN_ROTATE";
    public static final String EXTRA_NOTIFICATION_ICON_ID = "pl.talrotro.trackman.extra.NOTIFICATION_ICON_ID";

    public static final String ACTION_RESOURCES_LOADED = "pl.talrotro.trackman.action.RESOURCES_LOADED";

    /**
     * Database context obtained in onCreate and released in onDestroy; every DAO used by the sync
     * steps is taken from it.
     */
    private IDbContext dbHelper;
    private IApiClient apiClient;
    private SynchronizationDao syncs;
    private LocalBroadcastManager broadcastManager;

    public ResourcesSyncService() {
        super("ResourcesSyncService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = Configuration.getDbContext(this);
        syncs = dbHelper.getSynchronizationDao();
        // The API client is built on the synchronization DAO, so it needs the database context
        // opened just above.
        apiClient = Configuration.createApiClient(this, syncs);
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Configuration.releaseDbContext();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Strings, device models, stock icons and then custom icons are synchronized in this
        // order, before Resources.load builds the in-memory resources and ACTION_RESOURCES_LOADED
        // is sent.
        synchronizeStrings();
        synchronizeDeviceModels();
        synchronizeDeviceIcons();
        synchronizeCustomDeviceIcons();
        Configuration.setResources(Resources.load(this,
                intent.getIntExtra(EXTRA_DEFAULT_ICON_RES_ID, R.drawable.device_icon_car),
                intent.getBooleanExtra(EXTRA_DEFAULT_ICON_CAN_ROTATE, false),
                intent.getIntExtra(EXTRA_NOTIFICATION_ICON_ID, 0)
        ));
        Intent broadcast = new Intent(ACTION_RESOURCES_LOADED);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void synchronizeStrings() {
        // The file name is built from the default locale's language code, the one the strings are
        // read back by, lowercased with ".json" appended; a device set to "en_US" asks for
        // "en.json".
        String lang = Locale.getDefault().getLanguage().toLowerCase() + ".json";
        // Falls back to English when the server does not list a file for the device language; for
        // example, "pl.json" missing from getStringLanguages gives "en.json".
        if (!apiClient.getStringLanguages().contains(lang))
            lang = "en.json";
        String finalLang = lang;
        apiClient.getStrings(lang, new ApiResponseHandler<Map<String, String>>(this) {
            @Override
            public void onSuccess(Map<String, String> strings) {
                // A null map leaves the stored strings of that language untouched.
                if (strings == null)
                    return;
                LocalizedStringDao dao = dbHelper.getLocalizedStringDao();
                // Old rows of the language are deleted first, so keys the server no longer sends
                // disappear; the language key is the first two characters of the file name, so
                // "en.json" is stored as "en".
                dao.deleteLanguage(finalLang.substring(0, 2));
                for (Map.Entry<String, String> entry : strings.entrySet()) {
                    dao.createOrUpdate(new LocalizedString(finalLang.substring(0, 2), entry.getKey(), entry.getValue()));
                }
            }
        });
    }

    private void synchronizeDeviceModels() {
        apiClient.getDeviceModels(new ApiResponseHandler<List<DeviceModelDto>>(this) {
            @Override
            public void onSuccess(List<DeviceModelDto> data) {
                RuntimeExceptionDao<DeviceModel, Long> dmd = dbHelper.getDeviceModelDao();
                for (final DeviceModelDto model : data) {
                    // Models the server flags as deleted are removed by id and get no image
                    // download.
                    if (model.isDeleted()) {
                        dmd.deleteById(model.getId());
                        continue;
                    }
                    apiClient.getRaw(model.getImageUrl(), null, new ApiResponseHandler<byte[]>(ResourcesSyncService.this) {
                        @Override
                        public void onSuccess(byte[] data) {
                            model.setImage(data);
                        }
                    });
                    // Stored through createOrUpdate, so an existing model with the same id is
                    // replaced rather than duplicated.
                    dmd.createOrUpdate(DeviceModel.fromDto(model));
                }
            }
        });
    }

    private void synchronizeDeviceIcons() {
        apiClient.getDeviceIcons(new ApiResponseHandler<List<DeviceIconDto>>(this) {
            @Override
            public void onSuccess(List<DeviceIconDto> data) {
                final DeviceIconDao div = dbHelper.getDeviceIconDao();
                for (final DeviceIconDto icon : data) {
                    // Deleted icons are removed by id; the others are stored only inside the
                    // download's success handler, so an icon whose image fails to download is not
                    // written.
                    if (icon.isDeleted()) {
                        div.deleteById(icon.getId());
                        continue;
                    }
                    apiClient.getRaw(icon.getIconUrl(), null, new ApiResponseHandler<byte[]>(ResourcesSyncService.this) {
                        @Override
                        public void onSuccess(byte[] data) {
                            icon.setIcon(data);
                            div.createOrUpdate(DeviceIcon.fromDto(icon));
                        }
                    });
                }
            }
        });
    }

    private void synchronizeCustomDeviceIcons() {
        DeviceDao dd = dbHelper.getDeviceDao();
        final DeviceIconDao did = dbHelper.getDeviceIconDao();
        Set<Long> iconIds = did.queryForIdSet();
        for (final Device dev : dd.queryForAll()) {
            if (dev.hasCustomIcon() && !iconIds.contains(dev.getCustomIconId() + DeviceIcon.MASK_CUSTOM)) { //custom device icons are stored in db with ids larger by 2^32
                // Only devices whose custom icon is not yet stored are fetched, so icons already
                // cached are not downloaded again on later runs.
                apiClient.getCustomIcon(dev, new ApiResponseHandler<byte[]>(this) {
                    @Override
                    public void onSuccess(byte[] data) {
                        // createIfNotExists keeps an existing row with the same id instead of
                        // overwriting it.
                        did.createIfNotExists(new DeviceIcon(dev.getCustomIconId() + DeviceIcon.MASK_CUSTOM, data));
                    }
                });
            }
        }
    }
}
