/*
 * Wraps one Bluetooth LE tracker tag as a GATT callback and runs its operations one at a time.
 * Callers queue writes and notification changes. isReady acts as a single-slot gate:
 * executeCommand clears it when it sends a command, and the write, descriptor and RSSI callbacks
 * set it again before calling executeCommand for the next one. A first connection discovers
 * services; later connections send the pairing write at once, and its completion opens the queue.
 * When the queue is empty, executeCommand either starts an RSSI read, if measuring is wanted, or
 * reports readiness to the ready listener. A Handler repeats RSSI reads while measuring is on and
 * ends the alarm after a fixed delay.
 */
package pl.talrotro.trackman.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class ITrackDevice extends BluetoothGattCallback {
    private static final long MEASURE_FREQUENCY = 1000;

    /**
     * Expands a 16-bit Bluetooth short UUID into the full form on the Bluetooth base UUID; for
     * example "ffe0" gives 0000ffe0-0000-1000-8000-00805f9b34fb.
     */
    public static UUID uuid16b(String uuid) {
        return UUID.fromString("0000" + uuid + "-0000-1000-8000-00805f9b34fb");
    }

    private static final long ALARM_DURATION = 18000; // alarm is stopped after 18 seconds

    public interface OnConnectionStateChangedListener {
        void onConnectionStateChanged(ITrackDevice device, boolean isConnected);
    }

    public interface OnReadyStateChangeListener {
        void onReadyStateChanged(String address, boolean isReady);
    }

    public interface OnButtonClickListener {
        void onButtonClicked(ITrackDevice device);
    }

    public interface OnAlarmFinishedListener {
        void onAlarmFinished();
    }

    /**
     * Receives -1 when the device disconnects or a read gives an RSSI of 0, and otherwise the
     * estimate computed in onReadRemoteRssi.
     */
    public interface OnDistanceMeasuredListener {
        void onDistanceMeasured(double distance);
    }

    /**
     * Button presses arrive as notifications on this characteristic; 2902 is the standard Client
     * Characteristic Configuration descriptor that NotificationCommand writes to turn them on or
     * off.
     */
    private static final UUID BUTTON_NOTIFICATION_SERVICE = uuid16b("ffe0"), BUTTON_NOTIFICATION_CHARACTERISTIC = uuid16b("ffe1"),
            BUTTON_NOTIFICATION_DESCRIPTOR = uuid16b("2902");
    /**
     * 1802 and 1803 are the standard Immediate Alert and Link Loss services, each with the Alert
     * Level characteristic 2a06; writing 2 asks for a high alert and 0 for none.
     */
    private static final UUID ALERT_SERVICE = uuid16b("1802"), ALERT_CHARACTERISTIC = uuid16b("2a06");
    private static final UUID ALERT_ON_DISCONNECT_SERVICE = uuid16b("1803"), ALERT_ON_DISCONNECT_CHARACTERISTIC = uuid16b("2a06");
    private static final UUID ITRACK_SERVICE = uuid16b("fff0");
    private static final UUID PAIRING_CHARACTERISTIC = uuid16b("fff4");
    private static final byte[] PARING_PASSWORD = {-95, -94, -93, -92};
    private static final byte[] ALERT_ENABLE_VALUE = {2};
    private static final byte[] ALERT_DISABLE_VALUE = {0};
    private static final byte[] DEVICE_DISCONNECT_VALUE = new byte[]{3};

    private static final double TX_POWER = -63;

    /**
     * One shared, stateless instance that is executed directly after each connection rather than
     * queued; its write callback is what first sets isReady.
     */
    private static final Command PAIR_COMMAND = new WriteCommand(ITRACK_SERVICE, PAIRING_CHARACTERISTIC, PARING_PASSWORD);

    private OnReadyStateChangeListener readyListener;
    private OnButtonClickListener btnListener;
    private OnAlarmFinishedListener alarmListener;
    private OnConnectionStateChangedListener connectionListener;
    private OnDistanceMeasuredListener distanceListener;

    /**
     * isReady is true only while no GATT operation is in flight on a set-up connection, and it
     * gates executeCommand. Once disconnect sets isDisconnecting, onConnectionStateChange ignores
     * all later events, since nothing here clears it.
     */
    private boolean isConnected, isReady, isDisconnecting;
    /**
     * Chooses the path on the next connection: after the first one, service discovery is skipped
     * and the pairing write is sent straight away.
     */
    private boolean wasConnected;
    private boolean isBeeping = false;
    private final String address;
    /**
     * Assigned only in onServicesDiscovered, so reconnect and disconnect do nothing before the
     * first discovery completes.
     */
    private BluetoothGatt gatt;
    private final Queue<Command> commands;
    private MeasuringState measuringState;
    private Handler handler;
    private String name;

    /**
     * Posted by changeAlarmStatus when an alarm starts. It only clears the local flag and informs
     * the listener; it queues no write to the device.
     */
    private Runnable alarmFinishedRunnable = new Runnable() {
        @Override
        public void run() {
            isBeeping = false;
            if(alarmListener != null)
                alarmListener.onAlarmFinished();
        }
    };

    public ITrackDevice(BluetoothDevice device, Context context) {
        this.address = device.getAddress();
        // The queue has no bound, so commands given while the device is away wait for it.
        this.commands = new LinkedBlockingQueue<>();
        this.measuringState = MeasuringState.DISABLED;
        this.isDisconnecting = false;
    }

    public synchronized void setOnButtonClickListener(OnButtonClickListener btnListener) {
        // Only a switch between having and not having a listener queues a notification change;
        // replacing one listener with another sends nothing to the device.
        boolean wasEnabled = this.btnListener != null;
        this.btnListener = btnListener;
        boolean isEnabled = this.btnListener != null;
        if(wasEnabled != isEnabled) {
            commands.add(new NotificationCommand(BUTTON_NOTIFICATION_SERVICE, BUTTON_NOTIFICATION_CHARACTERISTIC, isEnabled));
            executeCommand();
        }
    }

    public synchronized void setConnectionListener(OnConnectionStateChangedListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public synchronized void changeAlarmStatus(boolean enable) {
        // The Handler is made once, on the calling thread's Looper, and kept, so removeCallbacks
        // reaches a pending alarm callback.
        if(handler == null)
            handler = new Handler();
        isBeeping = enable;
        commands.add(new WriteCommand(ALERT_SERVICE, ALERT_CHARACTERISTIC, enable ? ALERT_ENABLE_VALUE : ALERT_DISABLE_VALUE));
        Log.d("iTrack", "changeAlarmStatus");
        executeCommand();
            // Disabling removes the pending finish callback, so the alarm listener hears only
            // about alarms that ran their full duration.
            if(isBeeping)
                handler.postDelayed(alarmFinishedRunnable, ALARM_DURATION);
            else
                handler.removeCallbacks(alarmFinishedRunnable);
    }

    /**
     * Writes the Link Loss alert level; like every other write it waits in the queue until isReady
     * allows it.
     */
    public void setDisconnectAlarm(boolean setAlarmOnDisconnect) {
        commands.add(new WriteCommand(ALERT_ON_DISCONNECT_SERVICE, ALERT_ON_DISCONNECT_CHARACTERISTIC, setAlarmOnDisconnect ? ALERT_ENABLE_VALUE : ALERT_DISABLE_VALUE));
        executeCommand();
    }

    public boolean isReady() {
        return isReady;
    }

    public boolean isBeeping() {
        return isBeeping;
    }

    public void reconnect() {
        if(gatt != null) {
            gatt.connect();
        }
    }

    /**
     * The queue and readiness are cleared before the disconnect, so no queued command is sent
     * afterwards. The flag set here makes later connection events, the disconnect itself included,
     * be ignored, so no automatic reconnect follows.
     */
    public void disconnect() {
        if(gatt != null) {
            isConnected = false;
            isReady = false;
            isDisconnecting = true;
            commands.clear();
            gatt.disconnect();
            Log.d("iTrack", "disconnected " + gatt.getDevice().getAddress());
        }
    }

    public void setOnReadyStateChangeListener(OnReadyStateChangeListener listener) {
        this.readyListener = listener;
    }

    public void setOnAlarmFinishedListener(OnAlarmFinishedListener listener) {
        this.alarmListener = listener;
    }

    /**
     * Setters and GATT callbacks all come here after each change. A queued command is sent only
     * when isReady is true, and sending clears it until that command's callback restores it.
     */
    private synchronized void executeCommand() {
        Log.d("iTrack", commands.size() + " waiting, isReady=" + isReady + ", isConnected=" + isConnected);
        if(commands.isEmpty()) {
            // With an empty queue, a pending measuring request takes the free slot for an RSSI
            // read; otherwise the ready listener hears the current state, which may repeat one it
            // already reported.
            if(isReady && measuringState == MeasuringState.ENABLING) {
                isReady = false;
                gatt.readRemoteRssi();
            } else if(readyListener != null) {
                readyListener.onReadyStateChanged(address, isReady);
            }
        } else if(isReady) {
            isReady = false;
            commands.poll().execute(gatt);
        }
    }

    public String getName() {
        return name;
    }

    public BluetoothDevice getBluetoothDevice(){
        return gatt.getDevice();
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null listener only clears the old one and leaves measuringState as it was. A non-null one
     * sets ENABLING, and the read starts now if the device is idle, or later from the callback of
     * the command in flight.
     */
    public void startMeasuringDistance(OnDistanceMeasuredListener listener) {
        this.distanceListener = listener;
        if(handler == null)
            handler = new Handler();
        if(distanceListener != null) {
            measuringState = MeasuringState.ENABLING;
            Log.d("iTrack", "startMeasuringDistance");
            executeCommand();
        }
    }

    /**
     * A read already scheduled still runs once; onReadRemoteRssi then sees DISABLED and returns
     * before it uses the cleared listener.
     */
    public void stopMeasuringDistance() {
        measuringState = MeasuringState.DISABLED;
        distanceListener = null;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if(!isGattValid(gatt))
            return;
        else if(isDisconnecting)
            return;
        // 8 = connection timeout, 19 = connection terminated by the remote device
        if(status != BluetoothGatt.GATT_SUCCESS && status != 8 && status != 19)
            return;
        // Both branches below set isReady to false, so the ready listener at the end fires only
        // when the device had been ready before this event.
        boolean wasReady = isReady;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            if(!isConnected) {
                isConnected = true;
                // The connected event goes to the listener only on reconnections; a first
                // connection is announced through the ready listener once pairing completes and
                // the queue empties.
                if(wasConnected && connectionListener != null && adapter.isEnabled())
                    connectionListener.onConnectionStateChanged(this, true);
                isReady = false;
                if(wasConnected)
                    PAIR_COMMAND.execute(gatt);
                else
                    gatt.discoverServices();
                wasConnected = true;
            }
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            if(isConnected) {
                isConnected = false;
                isReady = false;
                if(connectionListener != null && adapter.isEnabled())
                    connectionListener.onConnectionStateChanged(this, false);
                // Gives measuring listeners -1 to mark that no distance is available while the
                // link is down.
                if(distanceListener != null)
                    distanceListener.onDistanceMeasured(-1);
            }
            // Every disconnected event, even a repeated one, asks for a reconnect while the
            // adapter is on.
            if(adapter.isEnabled())
                gatt.connect();
        }

        if(wasReady != isReady && readyListener != null)
            readyListener.onReadyStateChanged(address, isReady);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if(status != BluetoothGatt.GATT_SUCCESS || !isGattValid(gatt))
            return;

        // This is the only place the gatt field is stored. Pairing follows at once, and its write
        // callback opens the queue.
        this.gatt = gatt;
        isReady = false;
        PAIR_COMMAND.execute(gatt);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if(!isGattValid(gatt))
                return;
        // The write status is not checked: any completion frees the slot and moves the queue on.
        isReady = true;
        executeCommand();
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if(!isGattValid(gatt))
            return;
        isReady = true;
        executeCommand();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if(!isGattValid(gatt))
            return;
        // Only the button characteristic counts; other notifications are ignored.
        if(BUTTON_NOTIFICATION_CHARACTERISTIC.equals(characteristic.getUuid())) {
            if(btnListener != null)
                btnListener.onButtonClicked(this);
        }
    }

    @Override
    public void onReadRemoteRssi(final BluetoothGatt gatt, int rssi, int status) {
        // Readiness is restored first so queued commands run between RSSI reads; the first read
        // marks measuring ENABLED first, so executeCommand does not start a second read. Measuring
        // then only continues while the state is not DISABLED.
        isReady = true;
        if(measuringState == MeasuringState.ENABLING)
            measuringState = MeasuringState.ENABLED;
        executeCommand();
        if(measuringState == MeasuringState.DISABLED)
            return;
        measuringState = MeasuringState.ENABLED;
        // TX_POWER serves as the reference RSSI. For example, rssi -50 gives ratio 0.794 and
        // distance 0.794^10 ≈ 0.099. Rssi -63 gives ratio 1 and 0.89976 + 0.111 ≈ 1.011. Rssi -80
        // gives ratio 1.27 and about 5.79. An RSSI of 0 gives ratio 0 and the value -1.
        double ratio = rssi*1.0/TX_POWER;
        double distance;
        if(ratio == 0)
            distance = -1;
        else if(ratio < 1)
            distance = Math.pow(ratio, 10);
        else
            distance = 0.89976*Math.pow(ratio, 7.7095) + 0.111;

        distanceListener.onDistanceMeasured(distance);
        // Each successful read schedules the next one after MEASURE_FREQUENCY, about once a
        // second. Stopping takes effect on the next callback, which sees DISABLED and schedules
        // nothing more. While a command is in flight the read waits: ENABLING makes the command's
        // callback start it through executeCommand.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Synchronizing on the device makes the check and claim of isReady atomic with
                // respect to executeCommand, which locks the same object.
                synchronized (ITrackDevice.this) {
                    if(isReady) {
                        isReady = false;
                        gatt.readRemoteRssi();
                    } else if(measuringState == MeasuringState.ENABLED) {
                        measuringState = MeasuringState.ENABLING;
                    }
                }
            }
        }, MEASURE_FREQUENCY);
    }

    /**
     * Drops callbacks from any other device or with a missing device or address; the incoming
     * address is trimmed before it is compared with the stored one.
     */
    private boolean isGattValid(BluetoothGatt gatt) {
        return gatt != null
                && gatt.getDevice() != null
                && gatt.getDevice().getAddress() != null
                && address.equals(gatt.getDevice().getAddress().trim());
    }

    private static abstract class Command {
        private final UUID service, characteristic;

        protected Command(UUID service, UUID characteristic) {
            this.service = service;
            this.characteristic = characteristic;
        }

        /**
         * Returns null when the service or characteristic is absent from the discovered services;
         * both subclasses then only log a warning and send nothing.
         */
        protected BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt) {
            BluetoothGattService service = gatt.getService(this.service);
            if(service == null)
                return null;
            return service.getCharacteristic(characteristic);
        }

        abstract void execute(BluetoothGatt gatt);
    }

    private static class WriteCommand extends Command {

        private final byte[] value;

        public WriteCommand(UUID service, UUID characteristic, byte[] value) {
            super(service, characteristic);
            this.value = value;
            // Keeps the characteristic UUID only for the log message, since the parent's field is
            // private.
            this.chara = characteristic;
        }
        private UUID chara;
        @Override
        public void execute(BluetoothGatt gatt) {
            BluetoothGattCharacteristic characteristic = getCharacteristic(gatt);
            if(characteristic != null) {
                characteristic.setValue(value);
                gatt.writeCharacteristic(characteristic);
                Log.d("iTrack", "Characteristic "  + chara + " written");
            } else {
                Log.w("iTrack", "Characteristic is null");
            }
        }
    }

    private static class NotificationCommand extends Command {
        private final boolean enable;

        protected NotificationCommand(UUID service, UUID characteristic, boolean enable) {
            super(service, characteristic);
            this.enable = enable;
        }

        @Override
        public void execute(BluetoothGatt gatt) {
            BluetoothGattCharacteristic characteristic = getCharacteristic(gatt);

            if(characteristic != null) {
                // Enabling the notification locally is followed by writing the configuration
                // descriptor; that write's callback, onDescriptorWrite, restores isReady.
                gatt.setCharacteristicNotification(characteristic, enable);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BUTTON_NOTIFICATION_DESCRIPTOR);
                descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                            BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
                Log.d("iTrack", "Notifications ready," + gatt.getDevice().getAddress());
            } else {
                Log.w("iTrack", "Characteristic is null");
            }
        }
    }

    /**
     * DISABLED means no reads. ENABLING means a read is wanted, and executeCommand starts it once
     * the queue is empty. ENABLED means a read cycle is running and rescheduling itself.
     */
    private enum MeasuringState {
        DISABLED,
        ENABLING,
        ENABLED
    }
}
