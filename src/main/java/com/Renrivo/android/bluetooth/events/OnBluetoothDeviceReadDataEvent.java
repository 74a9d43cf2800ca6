/*
 * Event that carries one data string, fixed at construction and read back through getData.
 */
package com.Renrivo.android.bluetooth.events;

public class OnBluetoothDeviceReadDataEvent {
    private String m_data;

    public OnBluetoothDeviceReadDataEvent(String _data){
        m_data = _data;
    }

    public String getData() {
        return m_data;
    }
}
