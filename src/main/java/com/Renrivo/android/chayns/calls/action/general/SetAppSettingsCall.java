package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Saves one app setting, e.g. key PREF_AUDIO_PLAY_IN_BACKGROUND with value 0 or 1.
 * Which keys and values are taken is decided by the data factory.
 */
public class SetAppSettingsCall extends BaseChaynsCall {

    @JSONRequired
    private String key;

    @JSONRequired
    private String value;

    @Override
    public void call(BaseCallsInterface _requestHandler) {

        if (key != null && value != null) {
            _requestHandler.getCallInterface().setSetting(key, value);
        }
    }
}
