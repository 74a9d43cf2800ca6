/*
 * Reports network state to a JavaScript callback once right away and, when ongoing is set, again
 * on each change the interface delivers.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class RegisterNetworkListenerCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;
    private boolean ongoing;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        if(this.callback == null)
            return;

        // Registration comes before the immediate report; with ongoing=false no listener is
        // registered and only the current state is sent.
        if(this.ongoing) {

            _requestHandler.getCallInterface().registerNetworkChange(new Callback<NetworkInfo>() {

                @Override
                public void callback(NetworkInfo value) {

                    injectJavascript(_requestHandler, callback, value);
                }
            });
        }

        injectJavascript(_requestHandler, this.callback, _requestHandler.getCallInterface().getNetworkInfo());

    }

    /**
     * Payload for the callback, holding a numeric type and a connection flag; type starts at 0 and
     * isConnected at false until the constructor sets them.
     */
    public static class NetworkInfo {

        private int type = 0;
        private boolean isConnected = false;

        public NetworkInfo(int _type, boolean _isConnected) {

            this.type = _type;
            this.isConnected = _isConnected;
        }

        public boolean isConnected() {

            return this.isConnected;
        }
    }

}
