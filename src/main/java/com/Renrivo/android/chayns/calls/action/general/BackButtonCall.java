/*
 * Takes over the back button. When enabled, each click reported through registerBackButtonClick
 * calls the page function with a null result; when disabled, the registration is removed.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BackButtonCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;
    /**
     * Required, so an absent value fails validation instead of defaulting to false and
     * unregistering.
     */
    @JSONRequired
    private boolean enabled;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        // callback is not checked here; with a null name, injectJavascript sends nothing on click.
        if(enabled) {

            _requestHandler.getCallInterface().registerBackButtonClick(new Callback<Void>() {

                @Override
                public void callback(Void value) {

                    injectJavascript(_requestHandler, callback, null);
                }
            });
        }
        else {

            _requestHandler.getCallInterface().unregisterBackButtonClick();
        }
    }
}
