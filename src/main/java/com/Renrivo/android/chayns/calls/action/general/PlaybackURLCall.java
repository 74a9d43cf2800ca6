/*
 * Configures the radio stream: its URL, optionally its background playback, and whether its button
 * is shown.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class PlaybackURLCall extends BaseChaynsCall {

    private String url;
    private Boolean background;
    @JSONRequired
    private boolean defaultStream;
    @JSONRequired
    private boolean visible;

    @Override
    public void call(BaseCallsInterface _requestHandler) {

        //Use default stream
        if (this.url == null || (!this.url.startsWith("http") && !this.url.startsWith("https")) || this.defaultStream)
            _requestHandler.getCallInterface().setRadioStreamUrl(null);
        else
            _requestHandler.getCallInterface().setRadioStreamUrl(this.url);

        // background is a boxed Boolean, so leaving it out keeps the current background setting
        // instead of forcing false.
        if (this.background != null)
            _requestHandler.getCallInterface().setRadioStreamBackgroundPlaying(this.background);

        if (this.visible)
            _requestHandler.getCallInterface().showRadioStreamButton();
        else
            _requestHandler.getCallInterface().hideRadioStreamButton();
    }

}
