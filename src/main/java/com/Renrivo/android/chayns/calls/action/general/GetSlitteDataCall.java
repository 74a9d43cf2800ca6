/*
 * Passes the type code to the call interface's updateServerData, using -1 when the request omits
 * it; nothing is sent back to the page.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class GetSlitteDataCall extends BaseChaynsCall {

    @JSONRequired
    private int type = -1;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().updateServerData(type);
    }
}
