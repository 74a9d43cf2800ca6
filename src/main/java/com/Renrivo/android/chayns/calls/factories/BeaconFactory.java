/*
 * Declares access to the current Beacon list and Bluetooth availability, and fetches a beacon's
 * history by id asynchronously through a Callback.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.Beacon;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public interface BeaconFactory {
    ArrayList<Beacon> getBeacons();

    boolean hasBeacons();

    boolean isBluetoothAvailable();

    void getBeaconHistory(int id, Callback<ArrayList<Beacon>> callback);
}
