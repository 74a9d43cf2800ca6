/*
 * Shows or hides a floating action button. When enabled is true, the text, icon and color values
 * go to showFABButton; otherwise hideFABButton is called and the other fields are ignored.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class UpdateFloatingActionButtonCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;

    private String text;

    private String icon;

    private String color;

    private String colorText;

    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        if (enabled) {
            // The optional style fields may be null and are passed on as they are; each time the
            // callback fires, it injects the JavaScript named by callback with no payload.
            _requestHandler.getCallInterface().showFABButton(text, icon, color, colorText, new Callback<Void>() {
                @Override
                public void callback(Void value) {
                    injectJavascript(_requestHandler, callback, null);
                }
            });
        } else {
            _requestHandler.getCallInterface().hideFABButton();
        }
    }
}
