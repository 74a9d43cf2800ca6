/*
 * Forwards the call's params list, as received, to the interface's openOPMTapp method; nothing is
 * checked, so a null list is passed on unchanged.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

import java.util.ArrayList;

public class OpenUserPageCall extends BaseChaynsCall {

    private ArrayList<String> params;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        _requestHandler.getCallInterface().openOPMTapp(params);
    }
}
