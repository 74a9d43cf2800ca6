/*
 * Plays one of the FTLSounds through the call interface, but only when FTL is registered, choosing
 * the sound by comparing type with the enum ordinals.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class FTLPlaySoundCall extends BaseChaynsCall {

    /**
     * Stays -1 when absent, which the lookup below treats as unmatched and ignores.
     */
    @JSONRequired
    private int type = -1;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        if (_requestHandler.getCallInterface().isFTLRegistered()) {
            FTLSounds ftlSounds = FTLSounds.STANDARD;

            boolean found = false;
            for (int i = 0; i < FTLSounds.values().length; i++) {
                if (type == FTLSounds.values()[i].ordinal()) {
                    ftlSounds = FTLSounds.values()[i];
                    found = true;
                    break;
                }
            }

            // Unmatched codes at or below the highest ordinal, such as -1, end the call silently.
            // Larger codes, such as 5, keep the STANDARD default and play it.
            if (!found) {
                if (type <= FTLSounds.values().length - 1) {
                    return;
                }
            }

            switch (ftlSounds) {
                case ANPFIFF:
                    _requestHandler.getCallInterface().playSound(FTLSounds.ANPFIFF);
                    break;
                case STANDARD:
                    _requestHandler.getCallInterface().playSound(FTLSounds.STANDARD);
                    break;
                case JUBEL:
                    _requestHandler.getCallInterface().playSound(FTLSounds.JUBEL);
                    break;
                default:
                    new VibrateCall(new long[]{1000}).call(_requestHandler);
                    break;
            }
        }
    }

    /**
     * Order matters because the incoming type is compared with ordinal(): STANDARD is 0, JUBEL is
     * 1 and ANPFIFF is 2.
     */
    public enum FTLSounds {
        STANDARD,
        JUBEL,
        ANPFIFF
    }
}
