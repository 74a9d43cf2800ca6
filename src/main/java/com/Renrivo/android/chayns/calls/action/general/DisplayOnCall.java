/*
 * Keeps the screen on or lets it turn off again, passing the required enabled flag straight to the
 * call interface's setKeepScreenOn.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class DisplayOnCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().setKeepScreenOn(enabled);
    }
}
