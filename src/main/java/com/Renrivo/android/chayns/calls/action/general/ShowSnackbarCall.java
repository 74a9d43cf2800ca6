/*
 * Shows a snackbar with message text and an optional icon, button, background colour, permanence
 * and duration. It injects whether the snackbar closed and whether its button was clicked. Colours
 * arrive as strings and are parsed with Color.parseColor. Integer.MIN_VALUE stands for "no colour"
 * whenever a colour is absent or cannot be parsed.
 */
package com.Renrivo.android.chayns.calls.action.general;

import android.graphics.Color;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class ShowSnackbarCall extends BaseChaynsCall {

    @JSONRequired
    private ViewProperty message;

    private String backgroundColor;

    @JSONRequired
    private String callback;

    private ViewProperty button;

    private ViewProperty icon;

    /**
     * Starts as true, so it is passed as true unless assigned otherwise.
     */
    private boolean permanent = true;

    private int duration;

    private class ViewProperty {

        private String text;

        private String color;

        public String getText() {
            return text;
        }

        /**
         * parseColor throws on unknown strings such as "reddish" and on a null color. Both cases
         * are swallowed and yield MIN_VALUE, while "#FF0000" parses normally.
         */
        public int getColor() {
            int retval = Integer.MIN_VALUE;
            try {
                retval = Color.parseColor(color);
            } catch (Exception ex) {}
            return retval;
        }
    }

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Defaults used when no button is given: null text and the MIN_VALUE "no colour" marker.
        String buttonText = null;
        int buttonColor = Integer.MIN_VALUE;
        // Requires callback and a message with text; otherwise nothing is shown.
        if (callback != null && message != null && message.getText() != null) {
            // Same sentinel as ViewProperty.getColor: a missing or bad backgroundColor becomes
            // MIN_VALUE instead of failing the call.
            int backgroundClr = Integer.MIN_VALUE;
            try {
                backgroundClr = Color.parseColor(backgroundColor);
            } catch (Exception ex) {}
            _requestHandler.getCallInterface().showSnackbar(message.getText(),
                    message.getColor(),
                    icon != null ? icon.getText() : null,
                    icon != null ? icon.getColor() : Integer.MIN_VALUE,
                    button != null ? button.getText() : buttonText,
                    button != null ? button.getColor() : buttonColor,
                    backgroundClr,
                    permanent,
                    duration,
                    new Callback<Response>() {
                        @Override
                        public void callback(Response value) {
                            injectJavascript(_requestHandler, callback, value);
                        }
                    });
        }
    }

    public static class Response {

        private boolean closed;

        private boolean buttonClicked;

        public Response(boolean closed, boolean buttonClicked) {
            this.closed = closed;
            this.buttonClicked = buttonClicked;
        }
    }
}
