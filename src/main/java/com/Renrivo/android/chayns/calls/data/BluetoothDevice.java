/*
 * Holds a Bluetooth device's name, MAC address and service UUID strings, all set once in the
 * constructor and then only read.
 */
package com.Renrivo.android.chayns.calls.data;

import java.util.ArrayList;

public class BluetoothDevice {
    private String name, macAddress;
    private ArrayList<String> UUIDS;

    public BluetoothDevice(String name, String macAddress, ArrayList<String> uuids) {
        this.name = name;
        this.macAddress = macAddress;
        this.UUIDS = uuids;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Returns the same list object that was passed to the constructor, so changes made through
     * either reference show up in both.
     */
    public ArrayList<String> getUUIDS() {
        return UUIDS;
    }
}
