/*
 * Pairs one BluetoothGatt with its callback and a BleScanManager.CandidateState. The gatt is fixed
 * at construction, while the state and callback fields stay public and mutable. setState replaces
 * the state held for this connection.
 */
package pl.talrotro.androidcommons.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

class BleGattCandidate {
    public final BluetoothGatt gatt;
    public BluetoothGattCallback callback;
    public BleScanManager.CandidateState state;

    public BleGattCandidate(BluetoothGatt gatt, BleScanManager.CandidateState state, BluetoothGattCallback callback) {
        this.gatt = gatt;
        this.state = state;
        this.callback = callback;
    }
    public BluetoothGatt getGatt() {
        return gatt;
    }
    public BleScanManager.CandidateState getState() {
        return state;
    }
    public void setState(BleScanManager.CandidateState state) {
        this.state = state;
    }

    public BluetoothGattCallback getCallback() {
        return callback;
    }

}
