/*
 * Turns NFC person-ID scanning on or off: when enabled with a usable callback, NFC is enabled and
 * each scanned ID is sent to JavaScript wrapped in a response object; otherwise NFC is disabled.
 */
package com.Renrivo.android.chayns.calls.action.general;

import android.text.TextUtils;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public class SetPersonDataCallbackCall extends BaseChaynsCall {

    private boolean enabled = true;
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        // Without NFC the call does nothing, not even disabling.
        if(!_requestHandler.getCallInterface().isNFCAvailable())
            return;

        // A callback that is empty or the text "null" in any case counts as absent, so it disables
        // NFC just as enabled=false does.
        if(this.enabled && this.callback != null && !TextUtils.isEmpty(this.callback) && !this.callback.equalsIgnoreCase("null")) {

            _requestHandler.getCallInterface().enableNFC();

            _requestHandler.getCallInterface().scanNFCPersonId(new Callback<String>() {

                @Override
                public void callback(String value) {

                    injectJavascript(_requestHandler, callback, new SetPersonDataCallbackCallResponse(value));
                }
            });
        }
        else {

            _requestHandler.getCallInterface().disableNFC();
        }
    }

    private class SetPersonDataCallbackCallResponse {

        private String personDataRFID;

        public SetPersonDataCallbackCallResponse(String _personID) {

            this.personDataRFID = _personID;
        }
    }

}
