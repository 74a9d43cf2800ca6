/*
 * Selects an album by id or, when no id is given, by name.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONOptionalRequired;

public class SelectAlbumCall extends BaseChaynsCall {

    @JSONOptionalRequired
    private long id = -1L;
    @JSONOptionalRequired
    private String name;

    @Override
    public void call(BaseCallsInterface _requestHandler) {

        // An id of 0 or more wins over the name; with id left at its default -1 and name null,
        // nothing is selected.
        if (this.id > -1)
            _requestHandler.getCallInterface().selectAlbumById(this.id);
        else if (this.name != null)
            _requestHandler.getCallInterface().selectAlbumByName(this.name);
    }

}
