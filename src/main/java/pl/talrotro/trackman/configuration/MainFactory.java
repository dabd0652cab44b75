/*
 * Holds the parts that Configuration hands out: factories for the sync and session managers, the
 * resources sync and the preference defaults. It also holds makers of the device screens, settings
 * dialogs and geofence map objects. An app fills in what it wants through Builder; create fills in
 * the rest and passes the builder to the private constructor, which copies every part into a final
 * field. Configuration reads those package-private fields directly and calls their create methods
 * on each request, so each call yields a new manager, screen or dialog.
 */
package pl.talrotro.trackman.configuration;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.petio.dialogs.PetGeneralSettingsDialog;
import pl.talrotro.petio.fragments.PetStatsFragment;
import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.dialogs.EditDeviceDialog;
import pl.talrotro.trackman.dialogs.NotificationSettingsDialog;
import pl.talrotro.trackman.fragments.DeviceDetailsFragment;
import pl.talrotro.trackman.fragments.OfflineMapFragment;
import pl.talrotro.trackman.sync.ApiSessionManager;
import pl.talrotro.trackman.sync.ISessionManager;
import pl.talrotro.trackman.sync.ISyncManager;
import pl.talrotro.trackman.sync.ResourcesSyncService;
import pl.talrotro.trackman.sync.ServerSyncManager;
import pl.talrotro.trackman.utils.map.GeofenceMapObjectFactory;

/**
 * The per-app parts of Configuration: managers, preference defaults and screens. Built by Builder,
 * which fills every part it was not given with the trackman default.
 */
public class MainFactory {

    /**
     * Makes a new object for the given Context; Configuration calls it on every getSyncManager or
     * getSessionManager request.
     */
    public interface Factory<T> {
        T create(Context context);
    }

    /**
     * Starts the download of the server's resources; Configuration.startResourcesSync delegates
     * here.
     */
    public interface IResManager {
        void syncResources(Context context);
    }

    /**
     * Creates a screen for one device.
     */
    public interface DeviceScreenFactory<T> {
        T create(Device device);
    }

    /**
     * Makes a dialog that needs no device.
     */
    public interface DialogFactory {
        FullScreenDialog create();
    }

    /**
     * Syncs the resources from the server with ResourcesSyncService, giving it the app's default
     * device icon and notification icon.
     */
    public static class ResourcesSync implements IResManager {
        private final int defaultIconResId;
        private final boolean defaultIconCanRotate;
        private final int notificationIconResId;

        /**
         * The two ids are later sent as int extras and the rotation flag as a boolean extra.
         */
        public ResourcesSync(int defaultIconResId, boolean defaultIconCanRotate, int notificationIconResId) {
            this.defaultIconResId = defaultIconResId;
            this.defaultIconCanRotate = defaultIconCanRotate;
            this.notificationIconResId = notificationIconResId;
        }

        @Override
        public void syncResources(Context context) {
            // startService returns without waiting, so the sync does not block the caller.
            Intent intent = new Intent(context, ResourcesSyncService.class);
            intent.putExtra(ResourcesSyncService.EXTRA_DEFAULT_ICON_RES_ID, defaultIconResId);
            intent.putExtra(ResourcesSyncService.EXTRA_DEFAULT_ICON_CAN_ROTATE, defaultIconCanRotate);
            intent.putExtra(ResourcesSyncService.EXTRA_NOTIFICATION_ICON_ID, notificationIconResId);
            context.startService(intent);
        }
    }

    /**
     * Package-private so that Configuration can read them; create guarantees that none is null.
     */
    final Factory<ISyncManager> syncManagerFactory;
    final Factory<ISessionManager> sessionManagerFactory;
    final IResManager resManager;
    final Prefs.DefaultsProvider prefsDefaults;
    final DeviceScreenFactory<Fragment> detailsFragmentFactory;
    final DeviceScreenFactory<Fragment> statsFragmentFactory;
    final DeviceScreenFactory<Fragment> onlineMapFragmentFactory;
    final DeviceScreenFactory<FullScreenDialog> editDeviceDialogFactory;
    final DialogFactory generalSettingsDialogFactory;
    final DialogFactory notificationSettingsDialogFactory;
    final GeofenceMapObjectFactory geofenceMapObjectFactory;

    /**
     * Only create calls this, after it has filled every builder field.
     */
    private MainFactory(Builder builder) {
        syncManagerFactory = builder.syncManagerFactory;
        sessionManagerFactory = builder.sessionManagerFactory;
        resManager = builder.resManager;
        prefsDefaults = builder.prefsDefaults;
        detailsFragmentFactory = builder.detailsFragmentFactory;
        statsFragmentFactory = builder.statsFragmentFactory;
        onlineMapFragmentFactory = builder.onlineMapFragmentFactory;
        editDeviceDialogFactory = builder.editDeviceDialogFactory;
        generalSettingsDialogFactory = builder.generalSettingsDialogFactory;
        notificationSettingsDialogFactory = builder.notificationSettingsDialogFactory;
        geofenceMapObjectFactory = builder.geofenceMapObjectFactory;
    }

    /**
     * Has setters for six parts only. The session manager, stats screen, online map screen,
     * general settings dialog and geofence factory cannot be set, so they always take their
     * defaults.
     */
    public static class Builder {
        private Factory<ISyncManager> syncManagerFactory;
        private Factory<ISessionManager> sessionManagerFactory;
        private IResManager resManager;
        private Prefs.DefaultsProvider prefsDefaults;
        private DeviceScreenFactory<Fragment> detailsFragmentFactory;
        private DeviceScreenFactory<Fragment> statsFragmentFactory;
        private DeviceScreenFactory<Fragment> onlineMapFragmentFactory;
        private DeviceScreenFactory<FullScreenDialog> editDeviceDialogFactory;
        private DialogFactory generalSettingsDialogFactory;
        private DialogFactory notificationSettingsDialogFactory;
        private GeofenceMapObjectFactory geofenceMapObjectFactory;

        /**
         * Each setter returns the builder so that calls can be chained before create.
         */
        public Builder setSyncManagerFactory(Factory<ISyncManager> syncManagerFactory) {
            this.syncManagerFactory = syncManagerFactory;
            return this;
        }

        public Builder setResManager(IResManager resManager) {
            this.resManager = resManager;
            return this;
        }

        public Builder setPrefsDefaults(Prefs.DefaultsProvider prefsDefaults) {
            this.prefsDefaults = prefsDefaults;
            return this;
        }

        public Builder setDetailsFragmentFactory(DeviceScreenFactory<Fragment> detailsFragmentFactory) {
            this.detailsFragmentFactory = detailsFragmentFactory;
            return this;
        }

        public Builder setEditDeviceDialogFactory(DeviceScreenFactory<FullScreenDialog> editDeviceDialogFactory) {
            this.editDeviceDialogFactory = editDeviceDialogFactory;
            return this;
        }

        public Builder setNotificationSettingsDialogFactory(DialogFactory notificationSettingsDialogFactory) {
            this.notificationSettingsDialogFactory = notificationSettingsDialogFactory;
            return this;
        }

        /**
         * Every part left unset gets the trackman default, so a factory that sets only the sync and
         * resource managers (the demo login) still serves everything else.
         */
        public MainFactory create() {
            // This default makes a new ServerSyncManager on every call.
            if (syncManagerFactory == null) {
                syncManagerFactory = new Factory<ISyncManager>() {
                    @Override
                    public ISyncManager create(Context context) {
                        return new ServerSyncManager(context);
                    }
                };
            }
            if (sessionManagerFactory == null) {
                sessionManagerFactory = new Factory<ISessionManager>() {
                    @Override
                    public ISessionManager create(Context context) {
                        return new ApiSessionManager(context);
                    }
                };
            }
            if (resManager == null) {
                // The car drawable serves as both the default device icon and the notification
                // icon, with rotation off.
                resManager = new ResourcesSync(R.drawable.device_icon_car, false, R.drawable.device_icon_car);
            }
            if (prefsDefaults == null) {
                // Frequencies and refresh intervals in seconds, the history map time in hours, map
                // type 0 (normal).
                prefsDefaults = new Prefs.DefaultsProvider("https://gps.service-a.example/api/v1/",
                        30, 600, 15, 30, 15, 3, 0);
            }
            if (detailsFragmentFactory == null) {
                detailsFragmentFactory = new DeviceScreenFactory<Fragment>() {
                    @Override
                    public Fragment create(Device device) {
                        // The layout id is passed to DeviceDetailsFragment together with the
                        // device.
                        return DeviceDetailsFragment.newInstance(device, R.layout.fragment_device_details);
                    }
                };
            }
            if (statsFragmentFactory == null) {
                // trackman has no stats screen of its own.
                statsFragmentFactory = new DeviceScreenFactory<Fragment>() {
                    @Override
                    public Fragment create(Device device) {
                        // With no setter for this part, every MainFactory built here gives
                        // PetStatsFragment as the stats screen.
                        return PetStatsFragment.newInstance(device);
                    }
                };
            }
            if (onlineMapFragmentFactory == null) {
                onlineMapFragmentFactory = new DeviceScreenFactory<Fragment>() {
                    @Override
                    public Fragment create(Device device) {
                        // The screen returned for a device's online map is an OfflineMapFragment.
                        return OfflineMapFragment.newInstance(device);
                    }
                };
            }
            if (editDeviceDialogFactory == null) {
                editDeviceDialogFactory = new DeviceScreenFactory<FullScreenDialog>() {
                    @Override
                    public FullScreenDialog create(Device device) {
                        return EditDeviceDialog.newInstance(device, R.layout.dialog_edit_device);
                    }
                };
            }
            if (generalSettingsDialogFactory == null) {
                // trackman has no general settings dialog of its own.
                generalSettingsDialogFactory = new DialogFactory() {
                    @Override
                    public FullScreenDialog create() {
                        // No setter exists for this part, so PetGeneralSettingsDialog is always
                        // the general settings dialog.
                        return PetGeneralSettingsDialog.newInstance();
                    }
                };
            }
            if (notificationSettingsDialogFactory == null) {
                notificationSettingsDialogFactory = new DialogFactory() {
                    @Override
                    public FullScreenDialog create() {
                        // Passes an empty int array to the dialog; an app that needs other values
                        // sets its own factory.
                        return NotificationSettingsDialog.newIntance(new int[0]);
                    }
                };
            }
            if (geofenceMapObjectFactory == null) {
                // One GeofenceMapObjectFactory serves every geofence for the life of this
                // MainFactory.
                geofenceMapObjectFactory = new GeofenceMapObjectFactory();
            }
            // The builder keeps the filled defaults, so a second create on the same builder reuses
            // the same part instances.
            return new MainFactory(this);
        }
    }
}
