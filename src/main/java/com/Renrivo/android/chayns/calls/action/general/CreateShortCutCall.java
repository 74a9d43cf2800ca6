/*
 * Forwards the required name and the optional url to the call interface to create a Tapp shortcut;
 * url stays null when the request omits it.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class CreateShortCutCall extends BaseChaynsCall {

    @JSONRequired
    private String name;
    private String url;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().createTappShortcut(name, url);
    }
}
