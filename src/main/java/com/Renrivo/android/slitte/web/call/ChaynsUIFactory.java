/*
 * Carries out the chayns UI calls by forwarding each one to the ChaynsWebView given to the
 * constructor, or to the activity that view returns from getActivity(). Pull-to-refresh, the wait
 * cursor and the title image are reached by instanceof checks against SlitteActivity and
 * BaseFragmentWebActivity, so other activity types get no effect from those calls. Back-button and
 * FAB events are wrapped so the caller's Callback<Void> receives null rather than the event value.
 * The saved screen orientation is kept app-wide in SlitteApp, separate from the activity's
 * requested orientation.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.UIFactory;
import com.Renrivo.android.slitte.BaseFragmentWebActivity;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;

public class ChaynsUIFactory implements UIFactory {

    private ChaynsWebView webView;

    public ChaynsUIFactory(ChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onBackButtonPressed() {
        // Posted to the activity's UI thread so onBackPressed runs there whatever thread invokes
        // this method.
        webView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void registerBackButtonClick(final Callback<Void> callback) {
        // The wrapper drops the value it receives; the caller only learns that the back button was
        // pressed.
        webView.setCallback(ChaynsWebViewCallback.BACK_BUTTON, new IValueCallback<Object>() {
            @Override
            public void callback(Object Value) {
                callback.callback(null);
            }
        });
    }

    @Override
    public void unregisterBackButtonClick() {
        webView.removeCallback(ChaynsWebViewCallback.BACK_BUTTON);
    }

    @Override
    public void enablePTR(boolean enabled) {
        // The two activity types spell the method differently (pullToRefresh vs pulltoRefresh);
        // any other activity type makes this call do nothing.
        if(webView.getActivity() instanceof SlitteActivity)
            ((SlitteActivity)webView.getActivity()).pullToRefresh(enabled);
        else if(webView.getActivity() instanceof BaseFragmentWebActivity)
            ((BaseFragmentWebActivity)webView.getActivity()).pulltoRefresh(enabled);
    }

    @Override
    public void showWaitcursor(boolean show) {
        // The same show/hide choice is repeated for each activity type, since the progress bar
        // methods are not shared through a common type here.
        if(webView.getActivity() instanceof SlitteActivity) {
            if(show)
                ((SlitteActivity) webView.getActivity()).showProgressBar();
            else
                ((SlitteActivity) webView.getActivity()).hideProgressBar();
        }else if(webView.getActivity() instanceof BaseFragmentWebActivity){
            if(show)
                ((BaseFragmentWebActivity)webView.getActivity()).showProgressBar();
            else
                ((BaseFragmentWebActivity)webView.getActivity()).hideProgressBar();
        }
    }

    @Override
    public void showCaptionButton(String name, Callback<Void> callback) {
        webView.initNewURLTabCaptionButton(name, callback);
    }

    @Override
    public void hideCaptionButton() {
        // Passing null for both name and callback is how the caption button is removed.
        webView.initNewURLTabCaptionButton(null,null);
    }

    @Override
    public void setScreenOrientation(int orientation) {
        webView.getActivity().setRequestedOrientation(orientation);
    }

    @Override
    public int getScreenOrientation() {
        return webView.getActivity().getRequestedOrientation();
    }

    @Override
    public int getSavedScreenOrientation() {
        // Returns the value last stored through saveScreenOrientation, not the activity's current
        // request; getScreenOrientation reads that instead.
        return SlitteApp.getCurrentScreenOrientation();
    }

    @Override
    public void saveScreenOrientation(int orientation) {
        SlitteApp.setCurrentScreenOrientation(orientation);
    }

    @Override
    public void toggleTitleImage(boolean show) {
        // Only SlitteActivity shows a title image. The tab stores the inverse flag (show=true
        // gives hideTitleImage=false), so the choice stays with the tab.
        if (webView.getActivity() instanceof SlitteActivity) {
            ((SlitteActivity) webView.getActivity()).toggleTitleImage(show);
            webView.getTab().setHideTitleImage(!show);
        }
    }

    @Override
    public void showFABButton(String text, String icon, String color, String colorText, final Callback<Void> callback) {
        webView.showFabButton(text, icon, color, colorText, new ICallback() {
            @Override
            public void callback() {
                callback.callback(null);
            }
        });
    }

    @Override
    public void hideFABButton() {
        webView.hideFabButton();
    }

    @Override
    public void setKeepScreenOn(final boolean keepScreenOn) {
        // Posted to the view's message queue so setKeepScreenOn runs on the UI thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.setKeepScreenOn(keepScreenOn);
            }
        });
    }
}
