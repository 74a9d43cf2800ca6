/*
 * Turns NFC card recognition on or off when the device has an NFC sensor. When the request is
 * enabled and names a callback, NFC is enabled and a recognition listener is registered, and each
 * NFCRecognitionModel it delivers is injected into the JavaScript callback. In every other case
 * NFC is disabled.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public class NFCScanCardRecognitionCall extends BaseChaynsCall {

    private boolean enabled;
    private String callback;
    /**
     * Defaults used when the request omits them: vibrate is true and interval is 200, and both are
     * passed unchanged to registerNFCRecognition.
     */
    private boolean vibrate = true;
    private int interval = 200;
    private String silentDisconnectCallback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // is an nfc sensor available?
        if (_requestHandler.getCallInterface().isNFCAvailable()) {
            // A request that is enabled but has no callback name falls through to disableNFC, the
            // same as an explicit disable.
            if (enabled && callback != null) {
                _requestHandler.getCallInterface().enableNFC();
                _requestHandler.getCallInterface().registerNFCRecognition(interval, vibrate, this.silentDisconnectCallback, new Callback<NFCRecognitionModel>() {
                    @Override
                    public void callback(NFCRecognitionModel value) {
                        injectJavascript(_requestHandler, callback, value);
                    }
                });
            } else {
                _requestHandler.getCallInterface().disableNFC();
            }
        }
    }

    /**
     * Pairs the recognised rfid with whether a card is connected.
     */
    public static class NFCRecognitionModel {
        @SuppressWarnings("unused")
        private String rfid;
        @SuppressWarnings("unused")
        private boolean connected;

        public NFCRecognitionModel(String rfid, boolean connected) {
            this.rfid = rfid;
            this.connected = connected;
        }
        
        public boolean isConnected() { return connected; }
    }
}
