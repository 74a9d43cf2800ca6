/*
 * Lets web calls observe and adjust the tapp's web view. Visibility strings are mapped to
 * TappEvent values, and JS errors are forwarded through the web view's error listener. Background
 * color and overscroll mode are read directly but written through the view's UI queue. In kiosk
 * mode a watchdog can be armed: it logs the reload, forces the log to send, reloads the page on
 * the UI thread and, for options that are not ongoing, arms itself again.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.OnTappVisibilityChanged;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.TappFactory;
import com.Renrivo.android.log.sdk.Builders;
import com.Renrivo.android.slitte.KioskTappActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;

public class ChaynsTappFactory implements TappFactory {
    private ChaynsWebView webView;

    public ChaynsTappFactory(ChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void registerTappVisibilityChange(final Callback<OnTappVisibilityChanged.TappEvent> callback) {
        webView.setCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED, new IValueCallback<String>() {
            @Override
            public void callback(String value) {
                // A null string produces no event at all.
                if (value != null) {
                    OnTappVisibilityChanged.TappEvent tappEvent = OnTappVisibilityChanged.TappEvent.ON_HIDE;
                    // Matching is by substring, most specific check first. "onLoad onFocus" gives
                    // ON_REFRESH, and "onFocus" alone gives ON_SHOW. Anything else, such as
                    // "onLoad" alone or "onBlur", stays ON_HIDE.
                    if (value.contains("onLoad") && value.contains("onFocus")) {
                        tappEvent = OnTappVisibilityChanged.TappEvent.ON_REFRESH;
                    } else if (value.contains("onFocus")) {
                        tappEvent = OnTappVisibilityChanged.TappEvent.ON_SHOW;

                    }

                    callback.callback(tappEvent);
                }
            }
        });
    }

    @Override
    public int getWebViewBackgroundColor() {
        return webView.getBackgroundColor();
    }

    @Override
    public int getWebViewScrollMode() {
        return webView.getOverScrollMode();
    }

    @Override
    public void setWebViewBackgroundColor(final int color) {
        // View.post queues the change on the view's UI thread, so callers on other threads can use
        // it. The getters above do not wait and may return the old value until the runnable has
        // run.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.setBackgroundColor(color);
            }
        });
    }

    @Override
    public void setWebViewOverScrollMode(final int mode) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.setOverScrollMode(mode);
            }
        });
    }

    @Override
    public void registerJSErroListener(String modus, final Callback<AddErrorListenerCall.AddErrorListenerCallResponse> callback) {
        // The mode string is passed to the web view unchanged, and each reported error is
        // forwarded as it is.
        webView.addErrorListener(modus, new IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>() {
            @Override
            public void callback(AddErrorListenerCall.AddErrorListenerCallResponse value) {
                callback.callback(value);
            }
        });
    }

    @Override
    public void setWatchDog(final WatchdogCall.WatchDogOptions options) {
        // Outside a KioskTappActivity the call is ignored and no watchdog is set.
        if (webView.getActivity() instanceof KioskTappActivity) {
            webView.setCallback(ChaynsWebViewCallback.WATCHDOG, new IValueCallback<Void>() {
                @Override
                public void callback(Void value) {
                    // The URL logged and the URL reloaded are chosen the same way: the fallback
                    // URL when one is given, otherwise the current tab's URL.
                    LoggingManager.getINSTANCE().log(new Builders.EventBuilder("WatchDog",
                            "AutomaticReload - " + SlitteApp.getSiteID() + " - " +
                                    (options.getFallbackUrl() != null ? options.getFallbackUrl() : webView.getTab().getUrl())));
                    LoggingManager.getINSTANCE().forceSend();
                    webView.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(options.getFallbackUrl() != null ? options.getFallbackUrl() : webView.getTab().getUrl());
                        }
                    });

                    if (!options.isOngoing()) {
                        // With options that are not ongoing, the watchdog is armed again with the
                        // same options after each trigger.
                        webView.setWatchDog(options);
                    }
                }
            });
            // First arming; the callback above is already in its slot by the time the watchdog can
            // fire.
            webView.setWatchDog(options);
        }

    }
}
