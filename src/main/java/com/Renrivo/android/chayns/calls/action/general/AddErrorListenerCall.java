/*
 * Registers a JavaScript error listener for a given filter and relays each reported error to the
 * named page function as an AddErrorListenerCallResponse.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class AddErrorListenerCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @JSONRequired
    private String filter;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        // Nothing is registered unless both filter and callback are non-null.
        if(filter != null && callback != null) {

            _requestHandler.getCallInterface().registerJSErroListener(filter, new Callback<AddErrorListenerCallResponse>() {

                @Override
                public void callback(AddErrorListenerCallResponse value) {

                    injectJavascript(_requestHandler, callback, value);
                }
            });
        }
    }

    /**
     * Carries the position and text of a script error under the field names colno, lineno,
     * filename and message.
     */
    public static class AddErrorListenerCallResponse {

        private int colno;
        private int lineno;
        private String filename;
        private String message;

        /**
         * Line comes before column here, while the fields are declared column first, so callers
         * must pass the line number as the first argument.
         */
        public AddErrorListenerCallResponse(int _lineNo, int _colNo, String _fileName, String _message) {

            colno = _colNo;
            lineno = _lineNo;
            filename = _fileName;
            message = _message;
        }

    }
}
