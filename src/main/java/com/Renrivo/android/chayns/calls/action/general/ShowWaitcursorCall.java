/*
 * Turns the wait cursor on or off by passing enabled straight to showWaitcursor, with no callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class ShowWaitcursorCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showWaitcursor(enabled);
    }
}
