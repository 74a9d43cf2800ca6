/*
 * Saves an event with name, location, description and start and end times through the call
 * interface after checking its inputs.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class SaveEventCall extends BaseChaynsCall {

    @JSONRequired
    private String name;
    @JSONRequired
    private String location;
    @JSONRequired
    private String description;
    @JSONRequired
    private int startTime;
    @JSONRequired
    private int endTime;

    @Override
    public void call(BaseCallsInterface _requestHandler) {

        if (this.name == null || this.location == null || this.description == null)
            return;

        // Times must be positive and ordered; start 100 with end 50 is rejected, while equal times
        // such as 100 and 100 pass.
        if(this.startTime > this.endTime || this.startTime <= 0)
            return;

        _requestHandler.getCallInterface().saveEvent(this.name, this.location, this.description, this.startTime, this.endTime);
    }

}
