package com.Renrivo.android.chayns.calls.action.general;

import android.text.TextUtils;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Opens the URL outside the app. A URL without http:// or https:// gets http:// put in front.
 */
public class ExternalLinkCall extends BaseChaynsCall {

    @JSONRequired
    private String url;

    @Override
    public void call(BaseCallsInterface _requestHandler) {

        if (!TextUtils.isEmpty(url)) {
            String strURL = url;
            if (!strURL.startsWith("http://") && !strURL.startsWith("https://")) strURL = "http://" + strURL;

            _requestHandler.getCallInterface().openExternalUrl(strURL);
        }
    }
}
