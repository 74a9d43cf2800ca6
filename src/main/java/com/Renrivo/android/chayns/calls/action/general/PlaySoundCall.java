/*
 * Plays a sound from a URL through the call interface and, once playback reports back, runs the
 * JavaScript callback with no payload.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class PlaySoundCall extends BaseChaynsCall {

    @JSONRequired
    private String url;
    private boolean playOnMute;

    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        // An absent or empty URL ends the call silently, so neither playSound nor the callback
        // runs.
        if (this.url == null || this.url.length() <= 0)
            return;

        _requestHandler.getCallInterface().playSound(this.url, this.playOnMute, new Callback<Void>() {

            @Override
            public void callback(Void value) {

                // The null payload means the callback only signals completion.
                injectJavascript(_requestHandler, callback, null);
            }

        });
    }

}
