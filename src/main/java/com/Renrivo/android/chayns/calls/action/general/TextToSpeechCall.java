/*
 * Speaks text in the given or default language, unless the ringer is silent or on vibrate and
 * playOnMute is false.
 */
package com.Renrivo.android.chayns.calls.action.general;

import android.media.AudioManager;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.Locale;

public class TextToSpeechCall extends BaseChaynsCall {

    private String languageCode;

    @JSONRequired
    private String text;

    private boolean playOnMute;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Null or blank text such as "   " is ignored.
        if (text != null && text.trim().length() > 0) {
            if (!playOnMute) {
                // Only silent and vibrate modes abort; any other mode falls through to speaking.
                switch (_requestHandler.getCallInterface().getAudioRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                    case AudioManager.RINGER_MODE_VIBRATE:
                        return;
                }
            }
            // The fallback language is Locale.getDefault().toString(), for example "en_US".
            _requestHandler.getCallInterface().startTextToSpeech(languageCode != null ? languageCode : Locale.getDefault().toString(), text);
        }
    }
}
