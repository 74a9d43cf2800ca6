/*
 * Opens url in an internal view with an optional title and exclusive-view flag. When that view
 * reports back, its close parameter is injected into callback. The returned string is parsed with
 * Gson as CloseInternalURLCallData, and its getData value becomes closeParam.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.google.gson.Gson;

public class ShowInternalURL extends BaseChaynsCall {

    @JSONRequired
    private String url;

    private boolean exclusiveView;

    private String callback;

    private String title;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().openInternalURL(url, title, exclusiveView, new Callback<String>() {
            @Override
            public void callback(String value) {
                // If parsing throws or yields null, data stays null and closeParam is null, but
                // the callback is still injected.
                CloseInternalURLCall.CloseInternalURLCallData data = null;
                try {
                    data = new Gson().fromJson(value, CloseInternalURLCall.CloseInternalURLCallData.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                injectJavascript(_requestHandler, callback, new ShowInternalURLResponse(data != null ? data.getData() : null));
            }
        });
    }

    private class ShowInternalURLResponse {

        private Object closeParam;

        public ShowInternalURLResponse(Object _closeParam) {
            closeParam = _closeParam;
        }
    }
}
