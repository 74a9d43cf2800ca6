/*
 * Connects to or disconnects from a Bluetooth device addressed by MAC. Connecting passes the
 * optional uuid and heartbeat through and forwards each value from the connection callback to the
 * page. Disconnecting takes no device argument.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BluetoothConnectCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;
    @JSONRequired
    private String mac;
    @JSONRequired
    private boolean connect;

    /**
     * Optional; stays null when absent from the JSON and is passed on as null.
     */
    private String heartbeat;
    private String uuid;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        // A null mac skips both branches, so even a disconnect needs a mac.
        if(mac != null) {

            if(connect) {

                _requestHandler.getCallInterface().connectBluetoothDevice(mac, uuid, heartbeat, new Callback<Object>() {

                    @Override
                    public void callback(Object value) {

                        injectJavascript(_requestHandler, callback, value);
                    }
                });
            }
            else {

                _requestHandler.getCallInterface().disconnectBluetoothDevice();
            }
        }
    }
}
