/*
 * Declares NFC checks, enabling and disabling, RFID and person id scans returned as strings, and
 * card recognition configured by time, animation flag and colour, whose result is an
 * NFCRecognitionModel.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.NFCScanCardRecognitionCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface NFCFactory {
    boolean isNFCAvailable();

    void scanNFCRfid(Callback<String> callback);

    void scanNFCPersonId(Callback<String> callback);

    void enableNFC();

    void disableNFC();

    void registerNFCRecognition(int time, boolean useAnimation, String color, Callback<NFCScanCardRecognitionCall.NFCRecognitionModel> callback);
}
