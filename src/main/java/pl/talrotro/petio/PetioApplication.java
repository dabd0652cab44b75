package pl.talrotro.petio;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.petio.dialogs.PetEditDeviceDialog;
import pl.talrotro.petio.fragments.PetDetailsFragment;
import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.ble.BleService;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.configuration.MainFactory;
import pl.talrotro.trackman.configuration.Resources;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.dialogs.NotificationSettingsDialog;
import pl.talrotro.trackman.sync.ServerSyncService;

/**
 * Sets up Configuration with the pet screens before any activity or service runs, since the
 * services (push messages, Bluetooth, syncs) use it without the activity.
 */
public class PetioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Configuration.setUp(createFactory());
        // The resources last synced, until the next sync replaces them.
        Configuration.setResources(Resources.load(this, R.drawable.device_icon_pet, false, R.drawable.ic_notification));
        // A logout, from any screen or sync, disconnects the user's tags.
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!BleService.getActiveDevices().isEmpty())
                    startService(new Intent(context, BleService.class).setAction(BleService.ACTION_DISCONNECT_ALL));
            }
        }, new IntentFilter(ServerSyncService.ACTION_LOGGED_OUT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "ble", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * The stats screen is MainFactory's default, the pet one; the history map of a device is the
     * trackman default.
     */
    private static MainFactory createFactory() {
        return new MainFactory.Builder()
                // Frequencies and refresh intervals in seconds, the history map time in hours,
                // map type 0 (normal).
                .setPrefsDefaults(new Prefs.DefaultsProvider("https://gps.service-b.example/api/v1/",
                        30, 600, 30, 60, 30, 6, 0))
                .setResManager(new MainFactory.ResourcesSync(R.drawable.device_icon_pet, false, R.drawable.ic_notification))
                .setDetailsFragmentFactory(new MainFactory.DeviceScreenFactory<Fragment>() {
                    @Override
                    public Fragment create(Device device) {
                        return PetDetailsFragment.newInstance(device);
                    }
                })
                .setEditDeviceDialogFactory(new MainFactory.DeviceScreenFactory<FullScreenDialog>() {
                    @Override
                    public FullScreenDialog create(Device device) {
                        return PetEditDeviceDialog.newInstance(device);
                    }
                })
                // The fuel, temperature and engine rows carry no setting, and pets have none of them.
                .setNotificationSettingsDialogFactory(new MainFactory.DialogFactory() {
                    @Override
                    public FullScreenDialog create() {
                        return NotificationSettingsDialog.newIntance(new int[]{R.id.notification_fuel_consumption,
                                R.id.notification_temperature, R.id.notification_ecu});
                    }
                })
                .create();
    }
}
