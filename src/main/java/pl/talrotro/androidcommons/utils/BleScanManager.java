package pl.talrotro.androidcommons.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages scanning for ble device and connecting to it
 */
@SuppressLint("MissingPermission")
public class BleScanManager {
    /**
     * Static, so it is shared by every BleScanManager instance; removeCandidate and
     * disconnectAllCandidates hold it while they change the candidate map.
     */
    private static final Object LOCK = new Object();
    private final Context ctx;
    private final BluetoothAdapter adapter;
    private final Handler handler;
    private final GattCallbackFactory factory;
    private OnScanFinishedListener scanFinishedListener;
    private OnCandidateAcceptedListener candidateAcceptedListener;
    private Filter filter;
    private ScanCallback scanCallback21;
    /**
     * Callback for the pre-Lollipop scan API. It is kept in a field because stopLeScan must get
     * the same instance that started the scan.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            addCandidate(device);
        }
    };

    /**
     * Keyed by device address, so each address gets at most one GATT connection per scan session.
     */
    private Map<String, BleGattCandidate> gattCandidateMap = new HashMap<>();
    /**
     * Session flags. Both started and complete are false before the first scan. Started is true
     * while scanning, and complete is true once stopLeScanTask has run.
     */
    private boolean isScanningComplete = false;
    private boolean isScanningStarted = false;
    /**
     * Allows only one successful acceptCandidate per scan session.
     */
    private boolean isCandidateAccepted = false;

    /**
     * Used to filter devices discovered during scan
     */
    public interface Filter {
        boolean apply(BluetoothDevice device);
    }

    /**
     * Notifies that scanning has finished
     */
    public interface OnScanFinishedListener {
        void onScanFinished(boolean hasDevice);
    }

    /**
     * Notifies about ready candidate
     */
    public interface OnCandidateAcceptedListener {
        void onCandidateAccepted(BluetoothDevice device);
    }

    /**
     * Factory for building callback per device
     */
    public interface GattCallbackFactory {
        BluetoothGattCallback create(BleScanManager manager, BluetoothDevice device);
    }

    /**
     * Used to maintain device state
     */
    public enum CandidateState {
        DISCOVERED, CONNECTED, READY
    }

    public BleScanManager(Context ctx, GattCallbackFactory factory) {
        this.ctx = ctx;
        this.factory = factory;
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The Handler binds to the Looper of the constructing thread, and the timeout task runs
        // there. Construct this on a thread that has a Looper.
        handler = new Handler();
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void setScanFinishedListener(OnScanFinishedListener listener) {
        this.scanFinishedListener = listener;
    }

    public void setCandidateAcceptedListener(OnCandidateAcceptedListener listener) {
        this.candidateAcceptedListener = listener;
    }

    /**
     * Start scanning for devices for {@code scanTimeout} milliseconds
     * When timeout is passed the scan stops and the listener is told whether any candidate is ready
     * @param scanTimeout milliseconds to scan in single scan session, pass 0 for no timeout
     */
    public synchronized void startLeScan(int scanTimeout) {
        // Resets the session state and closes every connection left from an earlier session before
        // scanning again.
        isScanningStarted = true;
        isScanningComplete = false;
        isCandidateAccepted = false;
        disconnectAllCandidates();
        // A scan still running from an earlier start is stopped, and its pending timeout dropped.
        handler.removeCallbacks(stopLeScanTask);
        if (scanCallback21 != null && adapter.getBluetoothLeScanner() != null)
            adapter.getBluetoothLeScanner().stopScan(scanCallback21);

        // A timeout of 0 or less schedules no stop, so scanning goes on until invalidateLeScan is
        // called.
        if (scanTimeout > 0)
            handler.postDelayed(stopLeScanTask, scanTimeout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A new callback is created for each scan. Only the one stored here is stopped later,
            // so the previous one is stopped above before it is replaced.
            scanCallback21 = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BluetoothDevice device = result.getDevice();
                    addCandidate(device);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    for (ScanResult result : results) {
                        BluetoothDevice device = result.getDevice();
                        addCandidate(device);
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    // The session flags stay as they are, so addCandidate keeps accepting devices
                    // until invalidateLeScan; the timeout is dropped, as the listener is told here.
                    handler.removeCallbacks(stopLeScanTask);
                    if (scanFinishedListener != null)
                        scanFinishedListener.onScanFinished(false);
                }
            };

            // The LE scanner is null while Bluetooth is off; nothing is scanned then.
            if (adapter.getBluetoothLeScanner() != null)
                adapter.getBluetoothLeScanner().startScan(scanCallback21);

        }
        else {
            adapter.startLeScan(leScanCallback);
        }
    }

    /**
     * Call this when your scanning process is finished and you decide to refresh list
     * or you don't want it to continue if not finished due to timeout
     */
    public synchronized void invalidateLeScan() {
        // Removes the pending timeout so the stop task cannot run a second time, then stops at
        // once.
        handler.removeCallbacks(stopLeScanTask);
        stopLeScanTask.run();
        // The stop task has already told the listener whether a ready candidate exists; only then
        // are the connections closed.
        disconnectAllCandidates();
    }

    public synchronized void acceptCandidate(BluetoothGatt candidate) {
        // Accepting works only after the scan has finished, or when no scan was started, and only
        // once per session.
        if ((!isScanningComplete && isScanningStarted) || isCandidateAccepted)
            return;

        final String address = BLeServiceUtils.getAddress(candidate);
        final String brand = BLeServiceUtils.getBrand(candidate);
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(brand))
            return;

        BleGattCandidate bleCandidate = gattCandidateMap.get(address);
        // Only a candidate in the READY state is accepted. Any other GATT passed in is closed.
        if (bleCandidate != null && bleCandidate.getState() == CandidateState.READY) {
            isCandidateAccepted = true;

            if (candidateAcceptedListener != null)
                candidateAcceptedListener.onCandidateAccepted(candidate.getDevice());
        }
        else
            candidate.close();
    }

    public synchronized void addCandidate(BluetoothDevice device) {
        // Devices reported outside an active scan session are ignored.
        if (!isScanningStarted || isScanningComplete)
            return;
        if (device == null)
            return;

        String address = device.getAddress();
        // Scans report the same device many times; only the first report for an address opens a
        // connection.
        if (TextUtils.isEmpty(address) || gattCandidateMap.containsKey(address))
            return;

        if (filter != null && !filter.apply(device))
            return;

        if (!gattCandidateMap.containsKey(address)) {
            BluetoothGattCallback callback = factory.create(this, device);
            // With autoConnect set to true, the connection is made whenever the device becomes
            // available instead of being attempted once.
            BluetoothGatt candidate = device.connectGatt(ctx, true, callback);
            gattCandidateMap.put(address, new BleGattCandidate(candidate, CandidateState.DISCOVERED, callback));
        }
    }

    public synchronized void updateCandidate(String address, CandidateState state) {
        if (!isScanningStarted || isScanningComplete)
            return;

        // DISCOVERED is set only by addCandidate; a candidate cannot be moved back to it.
        if (TextUtils.isEmpty(address) || state == null || state == CandidateState.DISCOVERED)
            return;

        BleGattCandidate candidate = gattCandidateMap.get(address);
        if (candidate != null)
            candidate.setState(state);
    }

    /**
     * Returns the callback of the removed candidate, or null for an empty or unknown address. Its
     * GATT is not closed here.
     */
    public synchronized BluetoothGattCallback removeCandidate(String address) {
        BluetoothGattCallback result = null;
        if (!TextUtils.isEmpty(address))
            synchronized (LOCK) {
                if (gattCandidateMap.containsKey(address)) {
                    BleGattCandidate candidate = gattCandidateMap.remove(address);
                    if (candidate != null)
                        result = candidate.getCallback();
                }
            }

        return result;
    }

    /**
     * Closes every candidate GATT and empties the map, whatever state each candidate is in.
     */
    public synchronized void disconnectAllCandidates() {
        synchronized (LOCK) {
            for (String address : gattCandidateMap.keySet()) {
                BleGattCandidate candidate = gattCandidateMap.get(address);
                if (candidate != null)
                    candidate.getGatt().close();
            }
            gattCandidateMap.clear();
        }
    }

    /**
     * Returns true if at least one candidate has reached READY; an empty map gives false.
     */
    public synchronized boolean hasReadyCandidates() {
        for (String address : gattCandidateMap.keySet()) {
            BleGattCandidate candidate = gattCandidateMap.get(address);
            if (candidate != null && candidate.getState() == CandidateState.READY)
                return true;
        }
        return false;
    }


    private Runnable stopLeScanTask = new Runnable() {
        @Override
        public void run() {
            isScanningStarted = false;
            isScanningComplete = true;
            isCandidateAccepted = false;

            // The LE scanner is null while Bluetooth is off, so stopping is skipped then.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (adapter.getBluetoothLeScanner() != null)
                    adapter.getBluetoothLeScanner().stopScan(scanCallback21);
            }
            else
                adapter.stopLeScan(leScanCallback);

            // The listener receives true only if at least one candidate is READY when scanning
            // stops.
            if (scanFinishedListener != null)
                scanFinishedListener.onScanFinished(hasReadyCandidates());
        }
    };
}
