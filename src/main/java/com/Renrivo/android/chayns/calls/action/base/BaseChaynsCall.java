/*
 * Base type for command objects built from page JSON. Subclasses implement call and report results
 * back by loading javascript: URLs into the WebView. Both inject helpers post their work to the
 * WebView's message queue, so loadUrl runs on the UI thread and not on the JavaScript bridge
 * thread.
 */
package com.Renrivo.android.chayns.calls.action.base;

import android.os.Looper;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;

public abstract class BaseChaynsCall {

    /**
     * Echoed back next to every callback result as addJSONParam.
     */
    private Object addJSONParam;

    /**
     * Payload whose two fields form the single argument passed to the page's callback function.
     */
    public static class ChaynsCallReturn {
        private Object addJSONParam;
        private Object retVal;

        public ChaynsCallReturn(Object _addJSONParam, Object _retval) {

            addJSONParam = _addJSONParam;
            retVal = _retval;
        }

    }

    public abstract void call(final BaseCallsInterface _requestHandler);

    protected void injectJavascript(BaseCallsInterface _requestHandler, String _value) {
        final BaseCallsInterface callsInterface = _requestHandler;
        final String value = _value;

        callsInterface.getWebView().post(new Runnable(){

            @Override
            public void run() {

                callsInterface.getWebView().loadUrl(value);
            }
        });
    }

    /**
     * Builds javascript:callback(json), where json is the ChaynsCallReturn serialized by
     * getJSONString. A null callback name means nothing is sent. Example: callback cb gives
     * javascript:cb( followed by the serialized object and a closing parenthesis.
     */
    protected void injectJavascript(final BaseCallsInterface _requestHandler, final String _callback, Object _retVal) {

        if(_callback != null) {

            final ChaynsCallReturn jsonObject = new ChaynsCallReturn(addJSONParam, _retVal);

            _requestHandler.getWebView().post(new Runnable(){

                @Override
                public void run() {

                    // loadUrl is skipped unless the Runnable runs on the main looper.
                    if(Looper.myLooper() == Looper.getMainLooper()) {

                        _requestHandler.getWebView().loadUrl("javascript:" + _callback + "(" + _requestHandler.getJSONString(jsonObject) + ")");
                    }
                }
            });
        }
    }
}
