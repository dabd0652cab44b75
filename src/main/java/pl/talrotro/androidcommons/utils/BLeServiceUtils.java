/*
 * Static helpers around a BluetoothGatt: one finds a characteristic by service and characteristic
 * UUID, one writes bytes to a characteristic, and two read the remote device's address and name.
 * Each reports missing or rejected input by returning null or false and logging, rather than by
 * throwing.
 */
package pl.talrotro.androidcommons.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

@SuppressWarnings("unused")
class BLeServiceUtils {
    private static final String TAG = "BLeServiceUtils";

    /**
     * The annotation marks API 18, the level that introduced the GATT classes used here.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static BluetoothGattCharacteristic getCharacteristicFromGatt(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid) {
        if (gatt == null) return null;
        BluetoothGattService bluetoothGattService = gatt.getService(serviceUuid);
        // Null when the gatt is null or has no service with that UUID, and possibly null from
        // getCharacteristic as well.
        return bluetoothGattService == null ? null : bluetoothGattService.getCharacteristic(characteristicUuid);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        Log.d(TAG, "Try write characteristic");
        if (gatt == null) {
            Log.e(TAG, "Gatt is null");
            return false;
        }
        if (characteristic == null) {
            Log.e(TAG, "Characteristic is null");
            return false;
        }
        if (value == null) {
            Log.e(TAG, "Value is null");
            return false;
        }
        // An empty array is rejected before anything is set on the characteristic.
        if (value.length == 0) {
            Log.e(TAG, "Value is empty");
            return false;
        }
        if (!(characteristic.setValue(value))) {
            Log.e(TAG, "Unable to set value to characteristic");
            return false;
        }
        if (!(gatt.writeCharacteristic(characteristic))) {
            Log.e(TAG, "Unable to write characteristic");
            return false;
        }
        Log.d(TAG, "Value written to characteristic");
        return true;
    }

    /**
     * Returns the trimmed address, or null when the gatt, the device or the address is missing or
     * empty.
     */
    public static String getAddress(BluetoothGatt gatt) {
        if (gatt != null) {
            BluetoothDevice device = gatt.getDevice();
            if (device != null) {
                String address = device.getAddress();
                if (!TextUtils.isEmpty(address)) {
                    return address.trim();
                }
            }
        }
        return null;
    }

    /**
     * Lint's permission check is suppressed, so callers must already hold the Bluetooth permission
     * that getName needs; a null or empty name gives null.
     */
    @SuppressLint("MissingPermission")
    public static String getBrand(BluetoothGatt gatt) {
        if (gatt != null) {
            BluetoothDevice device = gatt.getDevice();
            if (device != null) {
                String name = device.getName();
                if (!TextUtils.isEmpty(name)) {
                    return name.trim();
                }
            }
        }
        return null;
    }
}
