/*
 * Reports network state to web calls in two ways. getNetworkInfo reads the current connection
 * synchronously. registerNetworkChange stores a callback on the web view under NETWORK_LISTENER,
 * and that callback converts later RegisterNetworkListenerResponse values into the call's
 * NetworkInfo model.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.action.general.RegisterNetworkListenerCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.NetworkFactory;
import com.Renrivo.android.helpers.NetworkUtils;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;

public class ChaynsNetworkFactory implements NetworkFactory {
    private ChaynsWebView webView;

    public ChaynsNetworkFactory(ChaynsWebView webView) {
        this.webView = webView;
    }


    @Override
    public RegisterNetworkListenerCall.NetworkInfo getNetworkInfo() {
        android.net.NetworkInfo info = NetworkUtils.getNetworkInfo(SlitteApp.getAppContext());

        final RegisterNetworkListenerCall.NetworkInfo retval;
        // With no network info, the result is NO_NETWORK with connected set to false rather than
        // null.
        if (info != null) {
            // Type and subtype are mapped together to one NETWORK_TYPE, and its int value is what
            // the model carries.
            retval = new RegisterNetworkListenerCall.NetworkInfo(NetworkUtils.getType(info.getType(), info.getSubtype()).getValue(), info.isConnected());
        } else {
            retval = new RegisterNetworkListenerCall.NetworkInfo(NetworkUtils.NETWORK_TYPE.NO_NETWORK.getValue(), false);
        }

        return retval;
    }

    @Override
    public void registerNetworkChange(final Callback<RegisterNetworkListenerCall.NetworkInfo> callback) {
        webView.setCallback(ChaynsWebViewCallback.NETWORK_LISTENER, new IValueCallback<RegisterNetworkListenerResponse>() {
            @Override
            public void callback(RegisterNetworkListenerResponse value) {
                // A null response is forwarded as null rather than dropped.
                if (value != null) {
                    callback.callback(new RegisterNetworkListenerCall.NetworkInfo(value.getType().getValue(), value.isConnected()));
                } else {
                    callback.callback(null);
                }
            }
        });
    }

    /**
     * Response value handed to the NETWORK_LISTENER callback, holding both the enum type and its
     * int code.
     */
    public static class RegisterNetworkListenerResponse {
        private int type = 0;
        /**
         * Marked transient, so serializers that honour the modifier write only the int code held
         * in type.
         */
        private transient NetworkUtils.NETWORK_TYPE mType;
        private boolean isConnected;

        public RegisterNetworkListenerResponse(NetworkUtils.NETWORK_TYPE _type, boolean _isConnected) {
            mType = _type;
            if (mType != null) {
                // With a null type, the int code keeps its default of 0.
                type = mType.getValue();
            }
            isConnected = _isConnected;
        }

        public boolean isConnected() {
            return isConnected;
        }

        public NetworkUtils.NETWORK_TYPE getType() {
            return mType;
        }
    }
}
