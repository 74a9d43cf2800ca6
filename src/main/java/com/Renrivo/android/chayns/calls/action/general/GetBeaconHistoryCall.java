/*
 * Fetches the beacon history for a sub number from the call interface and, once it arrives,
 * injects the resulting beacon list into the JavaScript callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Beacon;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public class GetBeaconHistoryCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;
    /**
     * Stays -1 when the request omits it and is passed on unchanged.
     */
    private int subNumber = -1;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().getBeaconHistory(subNumber, new Callback<ArrayList<Beacon>>() {
            @Override
            public void callback(final ArrayList<Beacon> value) {
                injectJavascript(_requestHandler, callback, value);
            }
        });
    }
}
