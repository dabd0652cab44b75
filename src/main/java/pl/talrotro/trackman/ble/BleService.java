/*
 * Foreground service that owns the Bluetooth LE connections to the stored tags. onStartCommand
 * reads the intent's record and the static pending connection, then posts the matching handler to
 * one background HandlerThread, so adding, deleting, updating, connecting and disconnecting run in
 * order on that thread. Connections are kept in activeDevices by record id, which other classes
 * read through the static getters. callbackMap maps each connection back to its record for the
 * shared AlarmCallback. Adapter on and off events reconnect or drop every connection, and each
 * change is announced by local broadcasts.
 */
package pl.talrotro.trackman.ble;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.daos.BleDeviceDao;
import pl.talrotro.trackman.db.model.BleDevice;

public class BleService extends Service {
    /**
     * One connection per record id. It is static so other classes can look connections up without
     * binding, since onBind returns null.
     */
    private static final Map<Long, ITrackDevice> activeDevices = new HashMap<>();
    /**
     * Handed over through a static field because the connection object cannot travel in the
     * intent; read when the add action is received, before the next one can replace it.
     */
    private static ITrackDevice toAdd;
    private AlarmCallback alarmCallback;

    /**
     * The same map instance is handed to AlarmCallback, so records put or replaced here are what
     * it reads when a connection changes state.
     */
    private final Map<ITrackDevice, BleDevice> callbackMap = new HashMap<>();
    /**
     * Runs every handler on the service's own thread, so map changes happen one at a time and off
     * the main thread.
     */
    private Handler handler;
    private LocalBroadcastManager broadcastManager;
    private BluetoothConnectivityBroadcastReceiver bluetoothReceiver;
    /**
     * Given to every registered connection, so the list shows each change of its readiness.
     */
    private final ITrackDevice.OnReadyStateChangeListener listRefresher = new ITrackDevice.OnReadyStateChangeListener() {
        @Override
        public void onReadyStateChanged(String address, boolean isReady) {
            // Ignores the address and state and sends a bare list-changed broadcast, so receivers
            // refresh the whole list.
            broadcastManager.sendBroadcast(new Intent(ACTION_BLE_LIST_CHANGED));
        }
    };

    public static final String
            EXTRA_BLE_DEVICE =      "pl.talrotro.extras.BLE_DEVICE",
            EXTRA_BLE_STATE =       "pl.talrotro.extras.BLE_STATE",
            ACTION_CONNECT_ALL =    "pl.talrotro.action.CONNECT_ALL",
            ACTION_ADD_BLE_DEVICE = "pl.talrotro.action.ADD_BLE",
            ACTION_DELETE_BLE_DEVICE = "pl.talrotro.action.DELETE_BLE",
            ACTION_UPDATE_BLE_DEVICE = "pl.talrotro.action.UPDATE_BLE",
            ACTION_DISCONNECT_ALL = "pl.talrotro.action.DISCONNECT_ALL",
            ACTION_BLE_NOTIFY =     "pl.talrotro.action.BLE_NOTIFY",
            ACTION_BLE_LIST_CHANGED = "pl.talrotro.action.BLE_CHANGED",
            ACTION_RECONNECTED =    "pl.talrotro.action.RECONNECTED",
            ACTION_RESTORE_BTN_CALLBACK =    "pl.talrotro.action.RESTORE_BTN_CALLBACK";


    /**
     * Must be called before the add intent is sent; onStartCommand copies the value when the
     * intent arrives.
     */
    public static void setDeviceToAdd(ITrackDevice device) {
        toAdd = device;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        int notificationIconId = Configuration.getResources().getNotificationIconId();
        // Created after the map field is initialised, so the callback shares the live map and not
        // an empty copy.
        alarmCallback = new AlarmCallback(this, callbackMap);
        HandlerThread thread = new HandlerThread("BleService");
        thread.start();
        handler = new Handler(thread.getLooper());
        broadcastManager = LocalBroadcastManager.getInstance(this);
        bluetoothReceiver = new BluetoothConnectivityBroadcastReceiver();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, filter);

        Notification notification = new NotificationCompat.Builder(this, "ble")
                .setSmallIcon(notificationIconId)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getText(R.string.notification_bluetooth_service_running))
                .build();
        // Runs as a foreground service with a notification on the "ble" channel, so connections
        // are kept while the app is in the background.
        startForeground(2487, notification);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(bluetoothReceiver);
        // quitSafely lets messages already due finish, but delayed runnables from the adapter
        // receiver that are not yet due are dropped.
        handler.getLooper().quitSafely();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the sticky service, so there is nothing
        // to dispatch.
        if (intent == null)
            return START_STICKY;
        // Read before posting so the runnable captures this intent's device and connection; they
        // are null for actions that carry none.
        final BleDevice dev = (BleDevice) intent.getSerializableExtra(EXTRA_BLE_DEVICE);
        final ITrackDevice added = toAdd;
        if (ACTION_CONNECT_ALL.equals(intent.getAction())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleActionConnectAll();
                }
            });

        } else if (ACTION_ADD_BLE_DEVICE.equals(intent.getAction())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleActionAddDevice(dev, added);
                }
            });
        } else if (ACTION_DELETE_BLE_DEVICE.equals(intent.getAction())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleActionDeleteDevice(dev);
                }
            });
        } else if (ACTION_UPDATE_BLE_DEVICE.equals(intent.getAction())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleActionUpdateDevice(dev);
                }
            });
        } else if (ACTION_DISCONNECT_ALL.equals(intent.getAction())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleActionDisconnectAll();
                }
            });
        } else if (ACTION_RESTORE_BTN_CALLBACK.equals(intent.getAction())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleActionRestoreBtnCallback();
                }
            });
        }
        // Unknown actions are ignored; START_STICKY asks the system to recreate the service after
        // it is killed.
        return START_STICKY;
    }

    private void handleActionDisconnectAll() {
        // Before the deferred disconnect, the alarm and listeners are cleared, so dropping the
        // link neither sounds the alarm nor sends a connection broadcast.
        for (final ITrackDevice dev : activeDevices.values()) {
            // disconnect once the device reports it is ready
            dev.setOnReadyStateChangeListener(new ITrackDevice.OnReadyStateChangeListener() {
                @Override
                public void onReadyStateChanged(String address, boolean isReady) {
                    if (isReady)
                        dev.disconnect();
                }
            });
            dev.setDisconnectAlarm(false);
            dev.setConnectionListener(null);
            dev.setOnButtonClickListener(null);
        }
        // The maps are emptied at once even though each disconnect waits for readiness, so the
        // static getters stop returning these connections immediately.
        activeDevices.clear();
        callbackMap.clear();
        stopSelf();
    }

    private void handleActionUpdateDevice(BleDevice dev) {
        // The record is saved first, so the database holds the new values even when the tag is not
        // connected.
        Configuration.getDbContext(this).getBleDeviceDao().createOrUpdate(dev);
        Configuration.releaseDbContext();

        ITrackDevice callback = activeDevices.get(dev.getId());
        if (callback != null) {
            callback.setDisconnectAlarm(dev.isDeviceDisconnectAlarmEnabled());
            // Replacing the record here makes AlarmCallback read the new phone-alarm flag on the
            // next disconnect.
            callbackMap.put(callback, dev);
        }
        Intent broadcast = new Intent(ACTION_BLE_LIST_CHANGED);
        broadcast.putExtra(EXTRA_BLE_DEVICE, dev);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void handleActionDeleteDevice(BleDevice dev) {
        Configuration.getDbContext(this).getBleDeviceDao().delete(dev);
        Configuration.releaseDbContext();
        // remove returns null when the tag was not connected; callbackMap.remove(null) then
        // changes nothing and the block below is skipped.
        final ITrackDevice callback = activeDevices.remove(dev.getId());
        callbackMap.remove(callback);
        if (callback != null) {
            // Listeners are cleared before the deferred disconnect, so removing a tag raises no
            // alarm and no state broadcast.
            callback.setConnectionListener(null);
            callback.setOnButtonClickListener(null);
            callback.setOnReadyStateChangeListener(new ITrackDevice.OnReadyStateChangeListener() {
                @Override
                public void onReadyStateChanged(String address, boolean isReady) {
                    if (isReady)
                        callback.disconnect();
                }
            });
            callback.setDisconnectAlarm(false);
        }
        broadcastManager.sendBroadcast(new Intent(ACTION_BLE_LIST_CHANGED));
    }

    private void handleActionConnectAll() {
        BleDeviceDao dao = Configuration.getDbContext(this).getBleDeviceDao();
        // The user id is set on the dao before querying, so only that user's visible records are
        // connected.
        dao.setUserId(Configuration.getPrefs(this).getUserId());
        // Records without a connection get a new one; those already connected are asked to
        // reconnect instead of being duplicated.
        for (BleDevice dev : dao.queryForVisible()) {
            if (!activeDevices.containsKey(dev.getId())) {
                connect(dev);
            } else {
                activeDevices.get(dev.getId()).reconnect();
            }
        }
        Configuration.releaseDbContext();

        // Runs after the loop, so new connections made by connect get their listeners, and
        // connections whose button listener was replaced get the alarm callback back.
        for (ITrackDevice dev : activeDevices.values()) {
            dev.setOnButtonClickListener(alarmCallback);
            dev.setConnectionListener(alarmCallback);
        }

        broadcastManager.sendBroadcast(new Intent(ACTION_BLE_LIST_CHANGED));
        // List-changed lets screens redraw; the reconnected broadcast tells receivers a
        // connect-all pass finished.
        broadcastManager.sendBroadcast(new Intent(ACTION_RECONNECTED));
    }

    /**
     * The connection comes from setDeviceToAdd and is already set up; it is adopted rather than
     * opened again through connect.
     */
    private void handleActionAddDevice(BleDevice dev, ITrackDevice callback) {
        Configuration.getDbContext(this).getBleDeviceDao().create(dev);
        Configuration.releaseDbContext();
        // The disconnect alarm is always switched on for a newly added tag, whatever the record
        // says.
        callback.setDisconnectAlarm(true);
        callback.setConnectionListener(alarmCallback);
        // Replaces the add dialog's listener, which has nothing to update once the dialog is gone.
        callback.setOnReadyStateChangeListener(listRefresher);
        activeDevices.put(dev.getId(), callback);
        callbackMap.put(callback, dev);
        // A BLE sync is started after every successful add.
        Configuration.getSyncManager(this).startBleSync();
        broadcastManager.sendBroadcast(new Intent(ACTION_BLE_LIST_CHANGED));
    }

    private void handleActionRestoreBtnCallback() {
        for (ITrackDevice dev : activeDevices.values()) {
            // Only the button listener is restored; connection listeners are left as they are.
            dev.setOnButtonClickListener(alarmCallback);
        }
    }

    private void connect(BleDevice dev) {
        BluetoothDevice bt = BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(dev.getAddress());
        // The new connection object is also passed to connectGatt below as the GATT callback.
        final ITrackDevice callback = new ITrackDevice(bt, this);
        callback.setName(dev.getName());
        // The ready listener is set before connectGatt, so the first readiness change already
        // refreshes the list.
        callback.setOnReadyStateChangeListener(listRefresher);
        // With autoConnect true, Android connects whenever the tag comes into range instead of
        // failing when it is out of reach.
        bt.connectGatt(this, true, callback);
        callback.setDisconnectAlarm(dev.isDeviceDisconnectAlarmEnabled());
        // Button and connection listeners are not set here; handleActionConnectAll attaches them
        // after its loop.
        activeDevices.put(dev.getId(), callback);
        callbackMap.put(callback, dev);
    }

    public static ITrackDevice getActiveDevice(BleDevice dev) {
        // Returns null when the record has no connection.
        return activeDevices.get(dev.getId());
    }

    public static ITrackDevice getActiveDevice(long id) {
        return activeDevices.get(id);
    }

    public static Collection<ITrackDevice> getActiveDevices() {
        // Returns the map's live values view, not a copy, so it reflects later adds and clears.
        return activeDevices.values();
    }

    public static class BleState {
        /**
         * Values sent in EXTRA_BLE_STATE with ACTION_BLE_NOTIFY broadcasts.
         */
        public static final int BLE_DISABLED = 1, BLE_DISCONNECTED = 2, BLE_CONNECTED = 3;
    }

    private class BluetoothConnectivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // The -1 default, used when the extra is missing, matches neither state;
                // intermediate turning-on and turning-off states are also ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_ON) {
                    // Connect-all runs 1000 ms after the adapter reports on, through the same
                    // handler thread as the other actions.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleActionConnectAll();
                        }
                    }, 1000);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    // Clean-up runs 500 ms after the adapter reports off, on the handler thread.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The disabled notice goes out only if something was connected; the
                            // old connections are disconnected and both maps cleared either way,
                            // so the next connect-all creates new connections.
                            if (!activeDevices.isEmpty()) {
                                Intent i = new Intent(ACTION_BLE_NOTIFY);
                                i.putExtra(EXTRA_BLE_STATE, BleState.BLE_DISABLED);
                                broadcastManager.sendBroadcast(i);
                            }
                            for (ITrackDevice dev : activeDevices.values())
                                dev.disconnect();
                            activeDevices.clear();
                            callbackMap.clear();
                            broadcastManager.sendBroadcast(new Intent(ACTION_BLE_LIST_CHANGED));
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Shared by all connections: plays the alarm sound on a button press and when a tag whose
     * record has the phone alarm on disconnects, and broadcasts connection changes.
     */
    public static class AlarmCallback implements ITrackDevice.OnButtonClickListener,
            ITrackDevice.OnConnectionStateChangedListener {
        private final MediaPlayer player;
        private final LocalBroadcastManager lbm;
        private final Map<ITrackDevice, BleDevice> callbackMap;
        private final Context ctx;

        public AlarmCallback(Context ctx, Map<ITrackDevice, BleDevice> callbackMap) {
            this.ctx = ctx;
            lbm = LocalBroadcastManager.getInstance(ctx);
            // One player is created per callback and shared by all connections, so several alarms
            // reuse the same sound.
            player = MediaPlayer.create(ctx, R.raw.bluetooth_alarm);
            this.callbackMap = callbackMap;
        }
        @Override
        public void onButtonClicked(ITrackDevice dev) {
            player.start();
        }

        @Override
        public void onConnectionStateChanged(ITrackDevice dev, boolean isConnected) {
            Intent intent = new Intent(ACTION_BLE_NOTIFY);
            // Connections missing from the map, such as deleted ones or ones cleared when the
            // adapter went off, are dropped here with no sound and no broadcast.
            BleDevice bleDev = callbackMap.get(dev);
            if (bleDev == null)
                return;
            // The sound plays only on a disconnect whose record has the phone alarm on; a
            // reconnect only broadcasts.
            if (!isConnected && bleDev.isPhoneDisconnectAlarmEnabled())
                player.start();
            intent.putExtra(EXTRA_BLE_DEVICE, bleDev);
            intent.putExtra(EXTRA_BLE_STATE,
                    isConnected ? BleState.BLE_CONNECTED : BleState.BLE_DISCONNECTED);
            lbm.sendBroadcast(intent);
        }
    }
}
