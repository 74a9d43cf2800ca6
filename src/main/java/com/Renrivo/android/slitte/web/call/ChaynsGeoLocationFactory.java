/*
 * Implements GeoLocationFactory by reading the last coordinates stored in the app's preferences
 * and, for live tracking, by registering a callback on the ChaynsWebView and starting its live
 * location updates. Coordinates are kept as strings under PREF_LOCATION_LAT and PREF_LOCATION_LONG
 * and fall back to "-1.0" when nothing is stored. Live updates start only after location
 * permission is granted and Google Play services report SUCCESS; unregistering stops the updates
 * and removes the callback.
 */
package com.Renrivo.android.slitte.web.call;

import android.app.Dialog;

import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.GeoLocationFactory;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class ChaynsGeoLocationFactory implements GeoLocationFactory {


    private ChaynsWebView webView;

    public ChaynsGeoLocationFactory(ChaynsWebView webView) {
        this.webView = webView;
    }

    /**
     * Returns the stored position with speed 0; GeoLocation takes latitude before longitude, so
     * with nothing stored the result is ("-1.0", "-1.0", 0.0).
     */
    @Override
    public RequestGeoLocationCall.GeoLocation getCurrentGeoLocation() {
        String longitude = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", "-1.0");
        String lat = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", "-1.0");
        return new RequestGeoLocationCall.GeoLocation(lat, longitude, 0.0F);
    }

    @Override
    public void registerGeoLocationChange(final Callback<RequestGeoLocationCall.GeoLocation> callback) {
        // The web view reports only a speed. The coordinates are re-read from preferences on every
        // update, so each report pairs the current speed with the last saved position.
        webView.setCallback(ChaynsWebViewCallback.GEO_LOCATION, new IValueCallback<Float>() {
            @Override
            public void callback(Float speed) {
                String longitude = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", "-1.0");
                String lat = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", "-1.0");
                callback.callback(new RequestGeoLocationCall.GeoLocation(lat, longitude, speed));
            }
        });

        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                if (value) {
                    // When Play services are not available and the error is user-recoverable, an
                    // error dialog tagged with REQUEST_CODE_RECOVER_PLAY_SERVICES is shown. In
                    // that case, and for errors the user cannot recover from, live updates are not
                    // started.
                    int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(webView.getActivity());
                    if (errorCode != ConnectionResult.SUCCESS) {
                        if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, webView.getActivity(),
                                    BaseFragmentActivity.REQUEST_CODE_RECOVER_PLAY_SERVICES);
                            if (errorDialog != null) {
                                errorDialog.show();
                            }
                        }
                    } else {
                        webView.startLiveGeoLocation(true);

                    }
                }
            }
        });

    }

    @Override
    public void unregisterGeoLocationChange() {
        // Updates are stopped first, then the GEO_LOCATION callback is removed so no further
        // reports reach the page.
        webView.stopLiveGeoLocation();
        webView.removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
    }
}
