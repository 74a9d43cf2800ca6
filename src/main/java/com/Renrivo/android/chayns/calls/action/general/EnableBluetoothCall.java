/*
 * Makes sure Bluetooth is on and reports the outcome to a JavaScript callback. When it is off, the
 * call interface is asked to enable it, and the result it delivers is wrapped and injected. When
 * it is already on, true is reported at once.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class EnableBluetoothCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        if (!_requestHandler.getCallInterface().isBluetoothEnabled()) {
            _requestHandler.getCallInterface().enabledBluetooth(new Callback<Boolean>() {
                @Override
                public void callback(final Boolean value) {
                    injectJavascript(_requestHandler, callback, new EnableBluetoothCallResponse(value));
                }
            });
        } else if (callback != null) {
            // Bluetooth is already on here, so success is reported without asking the call
            // interface to change anything.
            injectJavascript(_requestHandler, callback, new EnableBluetoothCallResponse(true));
        }
    }

    private class EnableBluetoothCallResponse {

        private boolean enabled;

        public EnableBluetoothCallResponse(final boolean _enabled) {
            enabled = _enabled;
        }
    }
}
