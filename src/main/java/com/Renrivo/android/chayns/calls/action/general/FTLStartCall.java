/*
 * Starts or stops the FTL game depending on the required enabled flag. While the game runs, every
 * status the call interface delivers is injected into the JavaScript callback as an
 * FTLStartCallResponse. Stopping the game sends no response.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class FTLStartCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        if (enabled) {
            _requestHandler.getCallInterface().startFTLGame(new Callback<FTLStartCallResponse>() {
                @Override
                public void callback(final FTLStartCallResponse value) {
                    injectJavascript(_requestHandler, callback, value);
                }
            });
        } else {
            _requestHandler.getCallInterface().stopFTLGame();
        }
    }

    /**
     * Nests the status code and description inside an event field instead of placing them at the
     * top level of the response object.
     */
    public static class FTLStartCallResponse {

        private FTLStatus event;

        public FTLStartCallResponse(final int code, final String description) {
            event = new FTLStatus(code, description);
        }

        private class FTLStatus {
            private int code;
            private String description;

            public FTLStatus(final int _code, final String _description) {
                code = _code;
                description = _description;
            }
        }
    }
}
