/*
 * Reports whether Bluetooth is enabled, checked at call time, by sending a
 * BluetoothEnabledCallResponse with the result to the named page function.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class BluetoothEnabledCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        // Without a callback name the Bluetooth state is not queried at all.
        if(callback != null) {

            boolean result = _requestHandler.getCallInterface().isBluetoothEnabled();

            injectJavascript(_requestHandler, callback, new BluetoothEnabledCallResponse(result));
        }
    }

    private class BluetoothEnabledCallResponse {

        private boolean enabled;

        public BluetoothEnabledCallResponse(boolean _enabled) {

            enabled = _enabled;
        }
    }
}
