/*
 * Reports the web view's background colour and whether it bounces to the JavaScript callback,
 * reading both from the call interface when the response is built.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class GetWebViewOptionsCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        if (callback != null) {
            injectJavascript(_requestHandler, callback, new GetWebViewOptionsCallResponse(_requestHandler));
        }
    }

    private class GetWebViewOptionsCallResponse {

        @SuppressWarnings("unused")
        private String backgroundColor;
        @SuppressWarnings("unused")
        private boolean bounces;

        public GetWebViewOptionsCallResponse(final BaseCallsInterface webView) {
            // The mask keeps only the low 24 bits, which drops alpha, and the result is formatted
            // as six uppercase hex digits, so 0x80336699 becomes #336699.
            backgroundColor = String.format("#%06X", 0xFFFFFF & webView.getCallInterface().getWebViewBackgroundColor());
            // Only scroll mode 1 counts as bouncing.
            bounces = webView.getCallInterface().getWebViewScrollMode() == 1;
        }
    }
}
