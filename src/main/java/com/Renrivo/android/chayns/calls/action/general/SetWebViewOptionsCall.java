/*
 * Applies WebView options: overscroll bouncing on or off, and an optional background color given
 * as a color string.
 */
package com.Renrivo.android.chayns.calls.action.general;

import android.graphics.Color;
import android.view.View;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

public class SetWebViewOptionsCall extends BaseChaynsCall {

    /**
     * True by default, mapping to OVER_SCROLL_IF_CONTENT_SCROLLS; false maps to OVER_SCROLL_NEVER.
     */
    private boolean bounces = true;
    private String backgroundColor;

    @Override
    public void call(BaseCallsInterface _requestHandler) {

        //Set over scroll
        _requestHandler.getCallInterface().setWebViewOverScrollMode(this.bounces ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);

        //Set background color (like body background color)
        if (this.backgroundColor != null) {

            int color;

            // Color.parseColor throws on strings it can't read; the trace is printed and the color
            // is left unchanged, while the overscroll mode set above stays applied.
            try {

                color = Color.parseColor(this.backgroundColor);
            } catch (Exception ex) {

                ex.printStackTrace();
                return;
            }

            _requestHandler.getCallInterface().setWebViewBackgroundColor(color);
        }

    }
}
