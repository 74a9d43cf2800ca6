/*
 * Starts or stops the radio stream so that it matches the play flag.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class PlaybackControlCall extends BaseChaynsCall {

    @JSONRequired
    private boolean play;

    @Override
    public void call(BaseCallsInterface _requestHandler) {

        // Each branch checks the current playing state first, so a request that matches the
        // present state does nothing; play=false while stopped, for example, calls neither method.
        if (!this.play && _requestHandler.getCallInterface().isPlayingRadioStream())
            _requestHandler.getCallInterface().stopRadioStream();

        if (this.play && !_requestHandler.getCallInterface().isPlayingRadioStream())
            _requestHandler.getCallInterface().startRadioStream();
    }

}
