/*
 * Sets the app icon badge to a positive number, or clears it for zero or any negative number.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class SetAppIconBadgeCall extends BaseChaynsCall {

    @JSONRequired
    private int number;

    @Override
    public void call(BaseCallsInterface _requestHandler) {

        // For example 3 sets the badge to 3, while 0 or -1 clears it.
        if(this.number > 0)
            _requestHandler.getCallInterface().setBadge(this.number);
        else
            _requestHandler.getCallInterface().clearBadge();
    }

}
