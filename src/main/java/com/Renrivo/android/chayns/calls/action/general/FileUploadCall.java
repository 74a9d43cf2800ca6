/*
 * Asks the call interface to pick a file and upload it to serverUrl, filtered by a MIME pattern,
 * and injects the Response it reports into the JavaScript callback. Nothing happens when serverUrl
 * is null or contains only whitespace.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class FileUploadCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;
    @JSONRequired
    private String serverUrl;
    private int mimeType = -1;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        if (serverUrl != null && serverUrl.trim().length() > 0) {
            String strMimeType = "*/*";
            if (mimeType >= 0 && mimeType < MIME_TYPE.values().length) {
                strMimeType = MIME_TYPE.values()[mimeType].getValue();
            }
            _requestHandler.getCallInterface().uploadFile(serverUrl, strMimeType, new Callback<Response>() {
                @Override
                public void callback(final Response value) {
                    injectJavascript(_requestHandler, callback, value);
                }
            });
        }
    }

    public static class Response {

        private Object response;

        public Response(final Object response) {
            this.response = response;
        }
    }

    private enum MIME_TYPE {
        /**
         * Holds two patterns joined by a pipe, which are passed on together as one string.
         */
        DOCUMENTS("application/*|text/*"),
        AUDIO("audio/*"),
        IMAGE("image/*"),
        VIDEO("video/*");

        private String value;

        MIME_TYPE(final String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
