/*
 * Delivers the device location to a JavaScript callback, either once or on each change, and
 * doubles as the way to stop updates: a call without a callback unregisters the location listener.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class RequestGeoLocationCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;
    private boolean permanent;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        if(this.callback != null) {

            // permanent=true registers a listener that injects every new GeoLocation; false sends
            // the current location once.
            if(this.permanent) {

                _requestHandler.getCallInterface().registerGeoLocationChange(new Callback<GeoLocation>() {

                    @Override
                    public void callback(GeoLocation value) {

                        injectJavascript(_requestHandler, callback, value);
                    }
                });
            }
            else {

                injectJavascript(_requestHandler, this.callback, _requestHandler.getCallInterface().getCurrentGeoLocation());
            }
        }
        else {

            // A null callback is read as a stop request, not an error.
            _requestHandler.getCallInterface().unregisterGeoLocationChange();
        }
    }

    /**
     * Callback payload: latitude and longitude held as strings, speed as a float.
     */
    public static class GeoLocation {

        private String latitude;
        private String longitude;
        private float speed = -1f;

        public GeoLocation(String _lat, String _long, float _speed) {

            this.latitude = _lat;
            this.longitude = _long;
            this.speed = _speed;
        }
    }
}
