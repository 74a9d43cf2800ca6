/*
 * Writes a data string to the Bluetooth device through writeToBluetoothDevice and passes whatever
 * the write callback reports to the named page function. Nothing happens when data is null.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BluetoothWriteCall extends BaseChaynsCall {

    @JSONRequired
    private String data;

    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        if(data != null) {

            _requestHandler.getCallInterface().writeToBluetoothDevice(data, new Callback<Object>() {

                @Override
                public void callback(Object value) {

                    injectJavascript(_requestHandler, callback, value);
                }
            });
        }
    }
}
