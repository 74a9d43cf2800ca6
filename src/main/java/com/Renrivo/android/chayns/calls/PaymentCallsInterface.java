/*
 * Exposes a single call entry point to page JavaScript under the name chaynsPayment and routes
 * payment requests to their handler. Each incoming JSON string is passed to getBaseCall to read
 * its action number. That number, read as a Payment value, selects the target type handed to
 * executeCall together with the raw JSON.
 */
package com.Renrivo.android.chayns.calls;

import android.webkit.JavascriptInterface;

import com.Renrivo.android.chayns.calls.action.base.ActionBaseCall;
import com.Renrivo.android.chayns.calls.action.base.RootChaynsCall;
import com.Renrivo.android.chayns.calls.action.payment.PaylevenPaymentCall;
import com.Renrivo.android.chayns.calls.data.All;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class PaymentCallsInterface extends BaseCallsInterface {

    private static final String JS_INTERFACE = "chaynsPayment";

    /**
     * Constructor, der automatisch das Javascript Interface dem WebView hinzufuegt
     */
    public PaymentCallsInterface(All callInterface, ICallsWebview webView) {

        super(callInterface, webView);
        // After this, page JavaScript can reach call() as chaynsPayment.call(json).
        getWebView().addJavascriptInterface(this, JS_INTERFACE);
    }

    @Override
    @JavascriptInterface
    public void call(String jsonCall) {

        // Null or empty input is ignored, and nothing is sent back to the page.
        if (jsonCall != null && jsonCall.length() > 0) {

            ActionBaseCall baseCall = getBaseCall(jsonCall);

            if (baseCall != null) {

                // getPaymentAction turns an out-of-range action number into UNKNOWN rather than
                // null. Only PAYLEVEN_PAYMENT is handled; every other action falls through without
                // a reply.
                switch (baseCall.getPaymentAction()) {
                    case PAYLEVEN_PAYMENT:
                        // The anonymous TypeToken subclass keeps the generic argument, so Gson
                        // builds the value field as a PaylevenPaymentCall.
                        Type typePaylevenPaymentCall = new TypeToken<RootChaynsCall<PaylevenPaymentCall>>() {}.getType();
                        executeCall(baseCall, jsonCall, typePaylevenPaymentCall);
                        break;
                }
            }
        }
    }
}
