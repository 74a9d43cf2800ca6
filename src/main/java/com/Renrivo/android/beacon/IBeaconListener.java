/*
 * Callbacks that receive a beacon when its monitored region is entered or exited.
 */
package com.Renrivo.android.beacon;

import com.Renrivo.android.beacon.models.SlitteBeacon;

public interface IBeaconListener {

	abstract void inRange(SlitteBeacon _beacon);

	abstract void outRange(SlitteBeacon _beacon);
}
