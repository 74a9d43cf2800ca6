/*
 * Bridges NFC requests from web calls to the app. Availability is a device check, and enabling or
 * disabling is broadcast as an OnNFCEvent on the EventBus. Scan results come back through
 * callbacks stored on the ChaynsWebView under the NFC_RECOGNITION, NFC_PERSONID or NFC_RFID keys.
 * The web view holds the shared state: the interval, the vibrate flag, the silent disconnect
 * callback and the callback slots. disableNFC undoes what registerNFCRecognition and the scan
 * methods set there.
 */
package com.Renrivo.android.slitte.web.call;

import android.nfc.NfcAdapter;

import com.Renrivo.android.chayns.calls.action.general.NFCScanCardRecognitionCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.NFCFactory;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;

public class ChaynsNFCFactory implements NFCFactory {
    /**
     * Web view whose activity, NFC settings and callback slots every method of this factory works
     * on.
     */
    private ChaynsWebView webView;

    public ChaynsNFCFactory(ChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean isNFCAvailable() {
        return StaticMethods.isNFCCompatible(SlitteApp.getAppContext());
    }

    @Override
    public void enableNFC() {
        EventBus.getInstance().post(new OnNFCEvent(true));
    }

    @Override
    public void disableNFC() {
        // Besides broadcasting the off state, this clears the silent disconnect callback and all
        // three NFC callback slots, so no web callback set earlier stays registered.
        EventBus.getInstance().post(new OnNFCEvent(false));

        webView.setNFCSilentDisconnectCallback(null);
        webView.removeCallback(ChaynsWebViewCallback.NFC_RECOGNITION);
        webView.removeCallback(ChaynsWebViewCallback.NFC_PERSONID);
        webView.removeCallback(ChaynsWebViewCallback.NFC_RFID);
    }

    @Override
    public void registerNFCRecognition(int interval, boolean vibrate, final String silentJSCallback, final Callback<NFCScanCardRecognitionCall.NFCRecognitionModel> callback) {
        //reset old push message
        try {
            // Clearing the NDEF push message is best effort: a missing adapter is skipped and any
            // exception is only printed, so the recognition setup below still runs.
            final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(webView.getActivity());
            if (nfcAdapter != null) {
                nfcAdapter.setNdefPushMessage(null, webView.getActivity());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        webView.setNFCRecognitionInterval(interval);
        webView.setNFCRecognitionVibrate(vibrate);
        webView.setNFCSilentDisconnectCallback(silentJSCallback);

        webView.setCallback(ChaynsWebViewCallback.NFC_RECOGNITION, new IValueCallback<OnNFCCardRecognitionEvent>() {
            @Override
            public void callback(OnNFCCardRecognitionEvent value) {
                // A null event is forwarded as null; otherwise the RFID and connection state are
                // copied into the model the web call expects.
                if (value != null) {
                    callback.callback(new NFCScanCardRecognitionCall.NFCRecognitionModel(value.getRfid(), value.isConnected()));
                } else {
                    callback.callback(null);
                }
            }
        });
    }

    @Override
    public void scanNFCPersonId(Callback<String> callback) {
        webView.setCallback(ChaynsWebViewCallback.NFC_PERSONID, new IValueCallback<String>() {
            @Override
            public void callback(String value) {
                callback.callback(value);
            }
        });
        // Removing the RFID slot means a person ID scan and an RFID scan are never registered
        // together; the scan method called last wins.
        webView.removeCallback(ChaynsWebViewCallback.NFC_RFID);
    }

    @Override
    public void scanNFCRfid(Callback<String> callback) {
        webView.setCallback(ChaynsWebViewCallback.NFC_RFID, new IValueCallback<String>() {
            @Override
            public void callback(String value) {
                callback.callback(value);
            }
        });
        // Mirror of scanNFCPersonId: registering an RFID scan drops any pending person ID scan.
        webView.removeCallback(ChaynsWebViewCallback.NFC_PERSONID);
    }

}
