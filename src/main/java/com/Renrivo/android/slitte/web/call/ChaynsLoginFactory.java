/*
 * Implements LoginFactory as a thin layer over the LoginManager singleton, covering Tobit and
 * Facebook login, token renewal, permission requests, logout and session opening. Methods that
 * expect an answer store the page's callback on the ChaynsWebView under a ChaynsWebViewCallback
 * key and set the web view's Tobit login extra params before delegating, so the later result can
 * be routed back. Two actions, silent Facebook connect and opening a Tobit session, act only when
 * the web view's activity is a TobitLoginActivity.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.LoginFactory;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;

import java.util.ArrayList;

public class ChaynsLoginFactory implements LoginFactory {

    private ChaynsWebView webView;

    public ChaynsLoginFactory(ChaynsWebView webView) {
        this.webView = webView;
    }

    /**
     * Marks the next Tobit login with RenewToken=true before asking LoginManager to renew the web
     * token.
     */
    @Override
    public void renewTobitAccessToken() {
        webView.setTobitLoginExtraParams("RenewToken=true");
        LoginManager.getInstance().renewWebToken();
    }

    /**
     * Runs only inside a TobitLoginActivity and passes along the web view's Facebook callback
     * manager and permissions; elsewhere the call does nothing.
     */
    @Override
    public void silentFacebookConnect() {
        if (webView.getActivity() != null && webView.getActivity() instanceof TobitLoginActivity) {
            LoginManager.getInstance().silentFacebookConnect(webView.getActivity(), webView.getFacebookCallbackManager(), webView.getFBPermissions());
        }
    }

    @Override
    public boolean isLoggedIn() {
        return LoginManager.getInstance().isLoggedIn();
    }

    @Override
    public boolean isFBLoggedIn() {
        return LoginManager.getInstance().isFBLoggedIn();
    }

    @Override
    public void requestPermissions(String urlParam, ArrayList<String> permissions, final Callback<Boolean> callback) {
        // Each of these methods sets the extra params and its callback (REQUEST_PERMISSION here,
        // LOGIN for the logins) before starting, so the result can reach the page. A later call
        // replaces the earlier callback.
        webView.setTobitLoginExtraParams(urlParam);
        webView.setCallback(ChaynsWebViewCallback.REQUEST_PERMISSION, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                callback.callback(value);
            }
        });
        LoginManager.getInstance().requestPermissions(webView.getActivity(), webView.getFacebookCallbackManager(), permissions);
    }

    /**
     * Starts a Facebook login with the requested permissions; its result comes back through the
     * LOGIN callback, the same key that login() uses.
     */
    @Override
    public void facebookLogin(String urlParam, ArrayList<String> permissions, final Callback<Boolean> callback) {
        webView.setTobitLoginExtraParams(urlParam);
        webView.setCallback(ChaynsWebViewCallback.LOGIN, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                callback.callback(value);
            }
        });
        LoginManager.getInstance().login(webView.getActivity(), false, LoginTypes.FACEBOOK, permissions);
    }

    /**
     * Starts a login without a login type or permissions, passing false as the second argument
     * just as facebookLogin does.
     */
    @Override
    public void login(String urlParam, final Callback<Boolean> callback) {
        webView.setTobitLoginExtraParams(urlParam);
        webView.setCallback(ChaynsWebViewCallback.LOGIN, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                callback.callback(value);
            }
        });
        LoginManager.getInstance().login(webView.getActivity(), false);
    }

    /**
     * Differs from logoutUser only in passing true instead of false to LoginManager.logout.
     */
    @Override
    public void logout() {
        LoginManager.getInstance().logout(true);
    }

    /**
     * Opens the session and then closes the login activity; outside a TobitLoginActivity neither
     * step happens.
     */
    @Override
    public void openTobitSession(String tobitAccessToken, String alias, String password) {
        if (webView.getActivity() instanceof TobitLoginActivity) {
            LoginManager.getInstance().openTobitSession(tobitAccessToken, alias, password);
            ((TobitLoginActivity) webView.getActivity()).closeActivity();
        }
    }

    @Override
    public void registerAccessTokenChange(final Callback<Void> callback) {
        // The value delivered by the web view is ignored, so the page only learns that the token
        // changed and receives null.
        webView.setCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE, new IValueCallback() {
            @Override
            public void callback(Object value) {
                callback.callback(null);
            }
        });
    }

    @Override
    public void unregisterAccessTokenChange() {
        // Once the callback is removed, token changes are no longer forwarded to the page.
        webView.removeCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE);
    }

    @Override
    public void logoutUser() {
        LoginManager.getInstance().logout(false);
    }

    @Override
    public void openOPMTapp(ArrayList<String> params) {
        // Posts an event that asks for the OPM tab to be selected by its tapp id.
        EventBus.getInstance().post(new OnSelectTapEvent(Tab.TAB_ID_OPM, null, OnSelectTapEvent.TapEventType.TAPPID, false));
    }
}
