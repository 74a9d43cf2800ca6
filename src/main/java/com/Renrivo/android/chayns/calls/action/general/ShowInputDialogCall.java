/*
 * Shows a text input dialog described by the shared Dialog and injects the pressed button and
 * entered text back under callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class ShowInputDialogCall extends BaseChaynsCall {

    @JSONRequired
    private ShowDialogCall.Dialog dialog;

    @JSONRequired
    private String callback;

    /**
     * Payload injected as the callback result: the pressed button code plus the entered text.
     */
    public static class DialogInputResponse {

        private int buttonType;

        private String text;

        public DialogInputResponse(int buttonType, String text) {
            this.buttonType = buttonType;
            this.text = text;
        }
    }

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Both dialog and callback must be set; otherwise the call does nothing.
        if (dialog != null && callback != null) {
            _requestHandler.getCallInterface().showInputDialog(dialog, new Callback<DialogInputResponse>() {
                @Override
                public void callback(DialogInputResponse value) {
                    injectJavascript(_requestHandler, callback, value);
                }
            });
        }
    }
}
