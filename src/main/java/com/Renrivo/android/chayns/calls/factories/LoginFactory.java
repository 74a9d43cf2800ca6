/*
 * Declares login, logout, Facebook connection, token renewal and permission requests. Success is
 * reported as a Boolean through callbacks, while isLoggedIn and isFBLoggedIn answer directly.
 * registerAccessTokenChange pairs with unregisterAccessTokenChange, which takes no argument.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public interface LoginFactory {
    void login(String siteName, Callback<Boolean> callback);

    void openOPMTapp(ArrayList<String> args);

    void logoutUser();

    void logout();

    void silentFacebookConnect();

    void renewTobitAccessToken();

    void openTobitSession(String userId, String server, String accessToken);

    void registerAccessTokenChange(Callback<Void> callback);

    void unregisterAccessTokenChange();

    void requestPermissions(String key, ArrayList<String> permissionStrings, Callback<Boolean> callback);

    void facebookLogin(String key, ArrayList<String> permissionTypes, Callback<Boolean> callback);

    boolean isFBLoggedIn();

    boolean isLoggedIn();
}
