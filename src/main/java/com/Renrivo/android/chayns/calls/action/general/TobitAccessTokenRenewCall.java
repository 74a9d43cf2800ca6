/*
 * Asks the call interface to renew the access token; it takes no parameters and sends nothing
 * back.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

public class TobitAccessTokenRenewCall extends BaseChaynsCall {

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().renewTobitAccessToken();
    }
}
