/*
 * Declares scanning a QR code with a chosen camera type, generating one from data, and showing a
 * code. Scan and generate return strings through callbacks.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface QRCodeFactory {
    void scanQRCode(QRScanCall.CameraType camera, Callback<String> callback);

    void generateQRCode(String data, Callback<String> callback);

    void showQRCode(String data);

    void showOPMQRCode();
}
