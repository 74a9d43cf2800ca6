/*
 * Declares scanning for, connecting to, writing to and disconnecting a Bluetooth device. Results
 * arrive as untyped objects through callbacks, and connecting takes a MAC address and a UUID, as
 * stored in BluetoothDevice.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.Callback;

public interface BluetoothFactory {
    boolean isBluetoothEnabled();

    void stopBluetoothScan();

    void disconnectBluetoothDevice();

    void scanForBluetoothDevices(Callback<Object> callback);

    void writeToBluetoothDevice(String data, Callback<Object> callback);

    void connectBluetoothDevice(String macAddress, String uuid, String data, Callback<Object> callback);

    void enabledBluetooth(Callback<Boolean> callback);
}
