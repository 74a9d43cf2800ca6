/*
 * Passes a page-supplied Tapp to createOrUpdateSubTapp after giving it an internal name derived
 * from its ID.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Tapp;

public class CreateOrUpdateSubTapp extends BaseChaynsCall {

    @JSONRequired
    private Tapp tapp;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        if(tapp != null) {

            // Example: a tapp with ID 42 is given the internal name SubTapp42.
            tapp.setInternalName("SubTapp" + tapp.getTappId());
            _requestHandler.getCallInterface().createOrUpdateSubTapp(tapp);
        }
    }
}
