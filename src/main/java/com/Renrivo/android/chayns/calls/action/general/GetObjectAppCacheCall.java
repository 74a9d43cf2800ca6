/*
 * Reads an object stored in the app cache under key, using the given access mode, and returns it
 * asynchronously to the JavaScript callback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class GetObjectAppCacheCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;
    @JSONRequired
    private String key;
    /**
     * Defaults to 0 when the request omits it.
     */
    private int accessMode;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        if (callback != null && key != null) {
            _requestHandler.getCallInterface().getAppCache(key, accessMode, new Callback<Object>() {
                @Override
                public void callback(final Object value) {
                    // A null cache result is injected as null itself, not as a wrapper holding
                    // null.
                    injectJavascript(_requestHandler, callback, value != null ? new GetObjectAppCacheCallResponse(value) : null);
                }
            });
        }
    }

    private class GetObjectAppCacheCallResponse {

        private Object object;

        public GetObjectAppCacheCallResponse(final Object _object) {
            object = _object;
        }
    }
}
