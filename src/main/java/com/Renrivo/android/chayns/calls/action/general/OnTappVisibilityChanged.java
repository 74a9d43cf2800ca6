/*
 * Registers a listener for Tapp show, hide and refresh events and forwards each event to the
 * JavaScript callback as its enum ordinal.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class OnTappVisibilityChanged extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().registerTappVisibilityChange(new Callback<TappEvent>() {
            @Override
            public void callback(final TappEvent value) {
                injectJavascript(_requestHandler, callback, new OnTappVisibilityChangedResponse(value));
            }
        });
    }

    /**
     * Sent as ordinal(), so ON_SHOW is 0, ON_HIDE is 1 and ON_REFRESH is 2; reordering these
     * constants changes the numbers the page receives.
     */
    public enum TappEvent {
        ON_SHOW,
        ON_HIDE,
        ON_REFRESH
    }

    private class OnTappVisibilityChangedResponse {

        private int tappEvent;

        public OnTappVisibilityChangedResponse(final TappEvent _tappEvent) {
            tappEvent = _tappEvent.ordinal();
        }
    }
}
