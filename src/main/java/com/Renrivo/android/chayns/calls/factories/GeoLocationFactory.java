/*
 * Declares reading the current location directly or registering for changes.
 * unregisterGeoLocationChange takes no argument, so it cannot name which callback to drop.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface GeoLocationFactory {
    RequestGeoLocationCall.GeoLocation getCurrentGeoLocation();

    void registerGeoLocationChange(Callback<RequestGeoLocationCall.GeoLocation> callback);

    void unregisterGeoLocationChange();
}
