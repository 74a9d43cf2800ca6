/*
 * Event that carries one Device, fixed when it is constructed and read back through getDevice.
 */
package com.Renrivo.android.bluetooth.events;

import com.Renrivo.android.bluetooth.models.Device;

public class OnBluetoothDeviceFoundEvent {
    private Device m_device;

    public OnBluetoothDeviceFoundEvent(Device _device){
        m_device = _device;
    }

    public Device getDevice() {
        return m_device;
    }
}
