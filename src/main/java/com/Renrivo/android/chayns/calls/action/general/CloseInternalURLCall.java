/*
 * Closes the current view and hands closeParam, wrapped in CloseInternalURLCallData, to
 * closeCurrentView.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class CloseInternalURLCall extends BaseChaynsCall {

    public static class CloseInternalURLCallData {
        private Object data;

        public CloseInternalURLCallData(Object _data) {

            data = _data;
        }

        public Object getData() {

            return data;
        }
    }

    /**
     * Typed as Object, so Gson fills it with a map, list, string, double or boolean depending on
     * the JSON.
     */
    @JSONRequired
    private Object closeParam;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        _requestHandler.getCallInterface().closeCurrentView(new CloseInternalURLCallData(closeParam));
    }
}
