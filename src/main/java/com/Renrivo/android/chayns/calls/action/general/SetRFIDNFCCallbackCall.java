/*
 * Turns NFC RFID scanning on or off; while on, each scanned RFID goes to the JavaScript callback
 * wrapped in a response object.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public class SetRFIDNFCCallbackCall extends BaseChaynsCall {

    private boolean enabled = true;
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        // On devices without NFC neither enable nor disable is called.
        if(!_requestHandler.getCallInterface().isNFCAvailable())
            return;

        // Unlike the person-data call, only a null callback counts as absent here; an empty string
        // still enables scanning.
        if(this.enabled && this.callback != null) {

            _requestHandler.getCallInterface().enableNFC();

            _requestHandler.getCallInterface().scanNFCRfid(new Callback<String>() {

                @Override
                public void callback(String value) {

                    injectJavascript(_requestHandler, callback, new SetRFIDNFCCallbackCallResponse(value));
                }
            });
        }
        else {

            _requestHandler.getCallInterface().disableNFC();
        }
    }

    /**
     * Payload whose single field holds the scanned RFID.
     */
    private class SetRFIDNFCCallbackCallResponse {

        private String nfcRFID;

        public SetRFIDNFCCallbackCallResponse(String _rfid) {

            this.nfcRFID = _rfid;
        }
    }
}
