/*
 * Starts or stops a Bluetooth device scan. While scanning, each value from the scan callback goes
 * to the page function. A BluetoothDevice is first copied into its name, MAC and UUID list; any
 * other value is passed on unchanged.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.BluetoothDevice;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public class BluetoothSearchCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @JSONRequired
    private boolean enabled;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        if(enabled) {

            _requestHandler.getCallInterface().scanForBluetoothDevices(new Callback<Object>() {

                @Override
                public void callback(Object value) {

                    // Values that are not devices go through the same page callback as is, so the
                    // page must handle both shapes.
                    if(value instanceof BluetoothDevice) {

                        injectJavascript(_requestHandler, callback, new BluetoothSearchCallResponse((BluetoothDevice)value));
                    }
                    else {

                        injectJavascript(_requestHandler, callback, value);
                    }
                }
            });
        }
        else {

            // Disabling only stops the scan; the callback name is not used.
            _requestHandler.getCallInterface().stopBluetoothScan();
        }
    }

    /**
     * Copies the device's name, MAC and UUIDs at creation.
     */
    private class BluetoothSearchCallResponse {

        private String name;
        private String mac;
        private ArrayList<String> uuids;

        public BluetoothSearchCallResponse(BluetoothDevice _device) {

            name = _device.getName();
            mac = _device.getMacAddress();
            uuids = _device.getUUIDS();
        }
    }
}
