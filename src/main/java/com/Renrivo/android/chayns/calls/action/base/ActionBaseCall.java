/*
 * Holds the numeric action of an incoming call and maps it by ordinal onto either the General or
 * the Payment enum. The same number therefore names different commands depending on which getter
 * is used.
 */
package com.Renrivo.android.chayns.calls.action.base;

import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.commands.General;
import com.Renrivo.android.chayns.calls.commands.Payment;

/**
 * Basisklasse aller chayns Javascript Befehle
 */
public class ActionBaseCall {

    @JSONRequired
    private int action;

    public General getAction() {

        return action < General.values().length ? General.values()[action] : null;
    }
    public Payment getPaymentAction() {

        // Out-of-range numbers give UNKNOWN here, while getAction gives null.
        return action < Payment.values().length ? Payment.values()[action] : Payment.UNKNOWN;
    }
}
