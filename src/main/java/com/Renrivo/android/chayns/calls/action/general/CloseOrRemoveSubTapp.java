/*
 * Removes a sub-tapp by ID or closes the current view. Validation requires tappID and at least one
 * of close or remove.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONOptionalRequired;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class CloseOrRemoveSubTapp extends BaseChaynsCall {

    @JSONRequired
    private int tappID;

    @JSONOptionalRequired
    private boolean close;

    @JSONOptionalRequired
    private boolean remove;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        // remove wins when both are true; tappID is used only for removal.
        if(remove) {

            _requestHandler.getCallInterface().removeSubTapp(tappID);
        }
        else if(close) {

            _requestHandler.getCallInterface().closeCurrentView();
        }
    }
}
