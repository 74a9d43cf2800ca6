/*
 * Handles QR code requests from web calls. Showing a code opens BarcodeActivity, and generating
 * one returns a base64 image through the callback at once. Scanning stores a QR_CODE callback on
 * the web view, then opens CameraActivity for a result once camera permission is granted. The
 * pay-by-app card screen opens only for a logged-in user with a private account.
 */
package com.Renrivo.android.slitte.web.call;

import android.content.Intent;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.QRCodeFactory;
import com.Renrivo.android.slitte.BarcodeActivity;
import com.Renrivo.android.slitte.PayByAppCardActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;

public class ChaynsQRCodeFactory implements QRCodeFactory {
    private ChaynsWebView webView;

    public ChaynsQRCodeFactory(ChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void showQRCode(String data) {
        Intent intent = new Intent(SlitteApp.getAppContext(), BarcodeActivity.class);
        intent.putExtra(BarcodeActivity.INTENT_QR_CODE_DATA, data);
        webView.getActivity().startActivity(intent);
    }

    @Override
    public void generateQRCode(String qrDate, Callback<String> callback) {
        // The size is fixed at 512 by 512, and the encoded image string reaches the callback
        // before this method returns.
        String qrCodeData = BarcodeUtils.createQRCodeBase64(qrDate, 512, 512);
        callback.callback(qrCodeData);
    }

    @Override
    public void scanQRCode(final QRScanCall.CameraType cameraType, final Callback<String> callback) {
        // Registered before the permission check, so it is set before the camera activity can
        // start. If permission is denied, nothing else happens and the callback is left in its
        // slot.
        webView.setCallback(ChaynsWebViewCallback.QR_CODE, new IValueCallback<String>() {
            @Override
            public void callback(String value) {
                callback.callback(value);
            }
        });

        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.CAMERA, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                if (value) {
                    Intent intent = new Intent(SlitteApp.getAppContext(), CameraActivity.class);
                    // the third camera type selects the front camera
                    if (cameraType.ordinal() == 2) {
                        intent.putExtra(CameraActivity.INTENT_EXTRA_FRONT_CAMERA, true);
                    }

                    // Started for a result with REQUEST_IMAGE_CAPTURE, so the outcome goes to the
                    // hosting activity rather than to this factory.
                    webView.getActivity().startActivityForResult(intent, CameraActivity.REQUEST_IMAGE_CAPTURE);
                }
            }
        });
    }

    @Override
    public void showOPMQRCode() {
        // If any of the three conditions fails, this is a silent no-op and no error is reported to
        // the caller.
        if (LoginManager.getInstance().isLoggedIn() &&
                webView.getActivity() != null &&
                AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE) != null) {
            Intent intent = new Intent(webView.getActivity(), PayByAppCardActivity.class);
            intent.setAction("INTENT_PBA_CREATE");
            webView.getActivity().startActivity(intent);
        }
    }
}
