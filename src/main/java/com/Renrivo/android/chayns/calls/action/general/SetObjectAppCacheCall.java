/*
 * Stores an object in the app cache under a key, passing the access mode and tapp IDs through
 * unchanged.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

public class SetObjectAppCacheCall extends BaseChaynsCall {

    @JSONRequired
    private String key;
    private Object object;
    private int accessMode;
    private ArrayList<Integer> tappIDs;

    @Override
    public void call(BaseCallsInterface _requestHandler) {

        // Only a null key stops the call; object and tappIDs may be null and are forwarded as they
        // are.
        if(this.key == null)
            return;

        _requestHandler.getCallInterface().setAppCache(this.key, this.object, this.accessMode, this.tappIDs);
    }

}
