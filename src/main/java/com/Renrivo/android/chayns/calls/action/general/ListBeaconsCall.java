/*
 * Returns the beacons currently known to the call interface to the JavaScript callback,
 * synchronously.
 */
package com.Renrivo.android.chayns.calls.action.general;

import android.text.TextUtils;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class ListBeaconsCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // TextUtils.isEmpty also rejects an empty name, so nothing happens unless the callback
        // name has at least one character.
        if (callback != null && !TextUtils.isEmpty(callback)) {
            injectJavascript(_requestHandler, callback, _requestHandler.getCallInterface().getBeacons());
        }
    }
}
