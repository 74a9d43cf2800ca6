/*
 * Handles a login request and reports the outcome to callback as an ordinal of STATES. Depending
 * on the current login state and whether fbPermissions are given, it may report that the user is
 * already logged in. Otherwise it starts a plain login, a Facebook login or a Facebook permission
 * request. Every path's Boolean result is turned into a state by fireCallback.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public class TobitLoginCall extends BaseChaynsCall {

    private ArrayList<String> urlParams;

    private String callback;

    private ArrayList<String> fbPermissions;

    /**
     * Sent as ordinals, so the order is the protocol: FACEBOOK 0, TOBIT 1, CANCEL 2,
     * ALREADY_LOGGED_IN 3. Reordering changes the codes.
     */
    public enum STATES {
        FACEBOOK,
        TOBIT,
        CANCEL,
        ALREADY_LOGGED_IN
    }

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        String param = null;
        // Only the first urlParams entry is used, and only if it is non-empty; otherwise param
        // stays null.
        if (urlParams != null && urlParams.size() > 0 && urlParams.get(0) != null && urlParams.get(0).length() > 0) {
            param = urlParams.get(0);
        }

        // This does not return. If the user is logged in and permissions are given, a Facebook
        // branch below can still run and inject a second response.
        if (callback != null && _requestHandler.getCallInterface().isLoggedIn()) {
            injectJavascript(_requestHandler, callback, new TobitLoginCallResponse(STATES.ALREADY_LOGGED_IN.ordinal()));
        }

        // Not logged in with no permissions starts a plain login. With permissions, facebookLogin
        // runs when not FB-logged-in and requestPermissions runs when FB-logged-in. Logged in with
        // no permissions runs none of these.
        if (!_requestHandler.getCallInterface().isLoggedIn() && (fbPermissions == null || fbPermissions.size() == 0)) {
            _requestHandler.getCallInterface().login(param, new Callback<Boolean>() {
                @Override
                public void callback(Boolean value) {
                    fireCallback(_requestHandler, value);
                }
            });
        } else if (!_requestHandler.getCallInterface().isFBLoggedIn() && fbPermissions != null && fbPermissions.size() > 0) {
            _requestHandler.getCallInterface().facebookLogin(param, fbPermissions, new Callback<Boolean>() {
                @Override
                public void callback(Boolean value) {
                    fireCallback(_requestHandler, value);
                }
            });
        } else if (_requestHandler.getCallInterface().isFBLoggedIn() && fbPermissions != null && fbPermissions.size() > 0) {
            _requestHandler.getCallInterface().requestPermissions(param, fbPermissions, new Callback<Boolean>() {
                @Override
                public void callback(Boolean value) {
                    fireCallback(_requestHandler, value);
                }
            });
        }
    }

    private void fireCallback(BaseCallsInterface requestHandler, Boolean value) {
        // False reports CANCEL. On success FACEBOOK wins over TOBIT whenever the user is now
        // FB-logged-in, even after the plain login path.
        if (!value) {
            injectJavascript(requestHandler, callback, new TobitLoginCallResponse(STATES.CANCEL.ordinal()));
        } else if (requestHandler.getCallInterface().isFBLoggedIn()) {
            injectJavascript(requestHandler, callback, new TobitLoginCallResponse(STATES.FACEBOOK.ordinal()));
        } else {
            injectJavascript(requestHandler, callback, new TobitLoginCallResponse(STATES.TOBIT.ordinal()));
        }
    }

    private class TobitLoginCallResponse {

        private int loginState;

        public TobitLoginCallResponse(int loginState) {
            this.loginState = loginState;
        }
    }
}
