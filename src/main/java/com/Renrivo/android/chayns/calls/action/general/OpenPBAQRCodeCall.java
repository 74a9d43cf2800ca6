/*
 * Asks the call interface to show the OPM QR code through showOPMQRCode; it takes no parameters
 * and returns nothing to the page.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

public class OpenPBAQRCodeCall extends BaseChaynsCall {

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showOPMQRCode();
    }
}
