/*
 * Asks the call interface to update account data; it takes no parameters and sends nothing back to
 * JavaScript.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

public class RefreshAccountDataCall extends BaseChaynsCall {

    @Override
    public void call(BaseCallsInterface _requestHandler) {

        _requestHandler.getCallInterface().updateAccountData();
    }
}
