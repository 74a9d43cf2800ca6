/*
 * Gathers every capability interface into one type, so a single implementing object can serve
 * every call that needs a platform service. It declares no members of its own. An implementer must
 * provide all methods of the extended interfaces at once.
 */
package com.Renrivo.android.chayns.calls.data;

import com.Renrivo.android.chayns.calls.action.payment.PaylevenPaymentCall;
import com.Renrivo.android.chayns.calls.factories.AudioFactory;
import com.Renrivo.android.chayns.calls.factories.BeaconFactory;
import com.Renrivo.android.chayns.calls.factories.BluetoothFactory;
import com.Renrivo.android.chayns.calls.factories.DataFactory;
import com.Renrivo.android.chayns.calls.factories.DialogFactory;
import com.Renrivo.android.chayns.calls.factories.FTLFactory;
import com.Renrivo.android.chayns.calls.factories.GeoLocationFactory;
import com.Renrivo.android.chayns.calls.factories.LoginFactory;
import com.Renrivo.android.chayns.calls.factories.NFCFactory;
import com.Renrivo.android.chayns.calls.factories.NetworkFactory;
import com.Renrivo.android.chayns.calls.factories.QRCodeFactory;
import com.Renrivo.android.chayns.calls.factories.TappFactory;
import com.Renrivo.android.chayns.calls.factories.UIFactory;
import com.Renrivo.android.chayns.calls.factories.UiActionFactory;

/**
 * PaylevenPaymentCall.IPayleven is a nested interface from the action package, extended here
 * alongside the factory interfaces, so its methods are part of the same contract.
 */
public interface All extends BluetoothFactory,
        BeaconFactory,
        UIFactory,
        DialogFactory,
        UiActionFactory,
        AudioFactory,
        DataFactory,
        LoginFactory,
        NFCFactory,
        TappFactory,
        QRCodeFactory,
        NetworkFactory,
        GeoLocationFactory,
        FTLFactory, PaylevenPaymentCall.IPayleven {

}
