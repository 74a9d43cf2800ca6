/*
 * Logs the current user out through the call interface; the call takes no parameters and returns
 * nothing to the page.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

public class LogoutCall extends BaseChaynsCall {

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().logoutUser();
    }
}
