package com.Renrivo.android.chayns.calls.data;

public interface ICallsWebview {
    void addJavascriptInterface(Object object, String name);

    void loadUrl(String url);

    boolean post(Runnable r);
}
