/*
 * Switches access-token change notifications on or off. When enabled with a callback name, it
 * registers a listener that calls the page function with a null result each time the listener
 * fires. When disabled, it unregisters.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class AccessTokenChangeCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;
    /**
     * Not annotated, so an absent value stays false and the call unregisters.
     */
    private boolean enabled;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        if(enabled) {

            // Enabled without a callback name does nothing.
            if(callback != null) {

                _requestHandler.getCallInterface().registerAccessTokenChange(new Callback<Void>() {

                    @Override
                    public void callback(Void value) {

                        injectJavascript(_requestHandler, callback, null);
                    }
                });
            }
        }
        else {

            _requestHandler.getCallInterface().unregisterAccessTokenChange();
        }
    }

}
