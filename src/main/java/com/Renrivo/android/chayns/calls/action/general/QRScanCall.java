/*
 * Starts a QR scan with a chosen camera and returns the scanned value to the JavaScript callback,
 * wrapped in a response object.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class QRScanCall extends BaseChaynsCall {

    public enum CameraType {
        AUTO,
        BACK,
        FRONT
    }

    @JSONRequired
    private String callback;
    /**
     * Numeric camera choice: 1 maps to BACK, 2 to FRONT, and any other value, including the
     * default 0, to AUTO.
     */
    private int cameraType;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        // Without a callback the scan result would have nowhere to go, so no scan starts.
        if(this.callback == null)
            return;

        CameraType type = CameraType.AUTO;

        if(this.cameraType == 1)
            type = CameraType.BACK;
        else if(this.cameraType == 2)
            type = CameraType.FRONT;

        _requestHandler.getCallInterface().scanQRCode(type, new Callback<String>() {

            @Override
            public void callback(String value) {

                injectJavascript(_requestHandler,callback, new QRScanCallResponse(value));
            }
        });
    }

    private class QRScanCallResponse {

        private String qrCode;

        public QRScanCallResponse(String _qrCode) {

            this.qrCode = _qrCode;
        }
    }
}
