/*
 * Error codes carried by OnBluetoothErrorEvent from the connector and its connection thread.
 */
package com.Renrivo.android.bluetooth;

public enum BluetoothError {
    BLUETOOTH_NOT_AVAILABLE, BLUETOOTH_NOT_ENABLED, DEVICE_NOT_FOUND, UUID_NULL, CONNECTION_ALREADY_ESTABLISHED, CONNECT_ERROR, READ_ERROR, WRITE_ERROR
}
