/*
 * Answers the page with the current beacon monitoring status as a numeric code plus a message. The
 * checks run in a fixed order and the first failing one decides: platform version, then Bluetooth
 * availability, then whether beacons are configured. If all pass, the status is monitoringRunning.
 */
package com.Renrivo.android.chayns.calls.action.general;

import android.os.Build;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class BeaconMonitoringStatusCall extends BaseChaynsCall {

    public BeaconMonitoringStatusCall() {}

    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        if(callback != null) {

            // Used when every check passes; its ordinal is 0.
            BeaconMonitoringError statusCode = BeaconMonitoringError.monitoringRunning;
            String statusMessage = "Monitoring running";

            // Below API level 18 (JELLY_BEAN_MR2), beacons are reported as unsupported.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

                statusCode = BeaconMonitoringError.beaconsNotSupported;
                statusMessage = "System doesn't support beacons";
            }
            else if(!_requestHandler.getCallInterface().isBluetoothAvailable()) {

                statusCode = BeaconMonitoringError.monitoringNotStarted;
                statusMessage = "Monitoring not started";
            }
            else if(!_requestHandler.getCallInterface().hasBeacons()) {

                statusCode = BeaconMonitoringError.noLocationBeacons;
                statusMessage = "No beacons configured for location";
            }

            // The page receives the enum ordinal, so reordering BeaconMonitoringError changes the
            // numbers sent. Example: Bluetooth unavailable on a supported device gives
            // monitoringNotStarted, status 5.
            injectJavascript(_requestHandler, callback, new BeaconMonitoringStatusCallResponse(statusCode.ordinal(), statusMessage));
        }
    }

    private enum BeaconMonitoringError {

        monitoringRunning,
        noLocationBeacons,
        beaconsNotSupported,
        authorizationDenied,
        locationManager,
        monitoringNotStarted
    }

    private class BeaconMonitoringStatusCallResponse {

        private int status;
        private String statusDescription;

        public BeaconMonitoringStatusCallResponse(int _status, String _description) {

            status = _status;
            statusDescription = _description;
        }
    }
}
