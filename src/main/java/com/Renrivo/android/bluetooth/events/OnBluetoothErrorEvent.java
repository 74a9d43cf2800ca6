/*
 * Event that carries one BluetoothError, fixed at construction and read back through getError,
 * with no setter.
 */
package com.Renrivo.android.bluetooth.events;

import com.Renrivo.android.bluetooth.BluetoothError;

public class OnBluetoothErrorEvent {
    private BluetoothError m_error;

    public OnBluetoothErrorEvent(BluetoothError _error){
        m_error = _error;
    }

    public BluetoothError getError() {
        return m_error;
    }
}
