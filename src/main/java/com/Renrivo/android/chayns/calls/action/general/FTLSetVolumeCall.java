/*
 * Sets the FTL volume, but only when FTL is registered.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class FTLSetVolumeCall extends BaseChaynsCall {

    @JSONRequired
    private int percent = -1;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        if (_requestHandler.getCallInterface().isFTLRegistered()) {
            // Only values from 1 to 100 are accepted, and they are scaled to a fraction, so 50
            // becomes 0.5f; the default -1 and 0 are both ignored.
            if (percent >= 1 && percent <= 100) {
                _requestHandler.getCallInterface().setFTLVolume(percent / 100f);
            }
        }
    }
}
