/*
 * Marks the page as a chayns Tapp and then returns the call interface's global information to the
 * JavaScript callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class GlobalDataCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    private int apiVersion;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        if (callback != null) {
            // Set before the information is fetched, on every request that names a callback.
            _requestHandler.getCallInterface().setIsChaynsTapp();
            injectJavascript(_requestHandler, callback, _requestHandler.getCallInterface().getGlobalInformation());
        }
    }
}
