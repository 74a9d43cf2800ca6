/*
 * Turns the text into a QR code: with a callback set, the generated code goes back to JavaScript
 * wrapped in a response object; without one, the interface shows the code itself.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class QRGenerateCall extends BaseChaynsCall {

    @JSONRequired
    private String text;

    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        // A null text ends the call before either branch runs.
        if(this.text == null)
            return;

        if(this.callback != null) {

            _requestHandler.getCallInterface().generateQRCode(this.text, new Callback<String>() {

                @Override
                public void callback(String value) {

                    injectJavascript(_requestHandler, callback, new QRGenerateCallResponse(value));
                }
            });
        }
        else {

            _requestHandler.getCallInterface().showQRCode(this.text);
        }
    }

    /**
     * Wraps the generated value as the callback payload; its single field is the only data it
     * carries.
     */
    private class QRGenerateCallResponse {

        private String qrCode;

        public QRGenerateCallResponse(String _qrCode) {

            this.qrCode = _qrCode;
        }
    }
}
