/*
 * Performs the same action as the device back button by calling the call interface's
 * onBackButtonPressed; there are no parameters or response.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

public class NavigateBackCall extends BaseChaynsCall {

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().onBackButtonPressed();
    }
}
