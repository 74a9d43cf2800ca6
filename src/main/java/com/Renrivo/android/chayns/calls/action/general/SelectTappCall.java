/*
 * Selects a tapp by id, internal name, show name or position, tried in that order, passing along
 * the params joined into one query-style string.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

import java.util.ArrayList;

public class SelectTappCall extends BaseChaynsCall {

    private int id = -1;
    private String internalName;
    private String showName;
    private int position = -1;
    private ArrayList<String> params;

    @Override
    public void call(BaseCallsInterface _requestHandler) {

        String urlParams = null;

        // Params are joined with "&" and no leading separator, e.g. ["a=1","b=2"] gives "a=1&b=2";
        // an empty or null list leaves urlParams null.
        if (this.params != null && this.params.size() > 0) {

            urlParams = "";

            for (int i = 0 ; i < this.params.size(); i++)
                urlParams += (i != 0 ? "&" : "") + this.params.get(i);
        }

        // Besides ids of 0 or more, the value -2 is also passed to selectTappById; the first
        // matching criterion returns, so later ones are ignored.
        if(this.id > -1 || this.id == -2) {

            _requestHandler.getCallInterface().selectTappById(this.id, urlParams);
            return;
        }

        if(this.internalName != null) {
            
            _requestHandler.getCallInterface().selectTappByName(this.internalName, urlParams);
            return;
        }

        if(this.showName != null) {

            _requestHandler.getCallInterface().selectTappByShowName(this.showName, urlParams);
            return;
        }

        if(this.position > -1) {

            _requestHandler.getCallInterface().selectTappByPositition(this.position, urlParams);
            return;
        }

    }
}
