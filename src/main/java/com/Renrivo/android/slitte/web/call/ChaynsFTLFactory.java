/*
 * Implements FTLFactory by forwarding page requests to the FTLManager singleton for sounds and
 * volume, and to the shared ChaynsWebView for the registration state and for switching the game on
 * or off. Starting a game first stores the page's callback on the web view under the FTL key, then
 * asks for microphone permission and enables the game only when it is granted; stopping switches
 * the game off again.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.FTL.next.FTLManager;
import com.Renrivo.android.chayns.calls.action.general.FTLPlaySoundCall;
import com.Renrivo.android.chayns.calls.action.general.FTLStartCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.FTLFactory;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;

public class ChaynsFTLFactory implements FTLFactory{

    private ChaynsWebView chaynsWebView;


    public ChaynsFTLFactory(ChaynsWebView chaynsWebView) {
        this.chaynsWebView = chaynsWebView;
    }

    @Override
    public boolean isFTLRegistered() {
        return chaynsWebView.isFTLRegistered();
    }

    @Override
    public void playSound(FTLPlaySoundCall.FTLSounds sound) {
        // STANDARD plays the cheering sound, JUBEL the goal sound and ANPFIFF the kickoff sound; a
        // value not listed here plays nothing.
        switch (sound) {
            case STANDARD:
                FTLManager.getINSTANCE().playCheeringSound();
                break;
            case JUBEL:
                FTLManager.getINSTANCE().playGoalSound();
                break;
            case ANPFIFF:
                FTLManager.getINSTANCE().playKickoffSound();
                break;
        }
    }

    @Override
    public void startFTLGame(final Callback<FTLStartCall.FTLStartCallResponse> callback) {
        // The callback is registered before the permission request, so responses from the web view
        // can reach the page once the game runs; null responses are dropped.
        chaynsWebView.setCallback(ChaynsWebViewCallback.FTL, new IValueCallback<FTLStartCall.FTLStartCallResponse>() {
            @Override
            public void callback(FTLStartCall.FTLStartCallResponse value) {
                if (value != null) {
                    callback.callback(value);
                }
            }
        });
        PermissionManager.checkPermission(chaynsWebView.getActivity(), PermissionManager.PERMISSIONS.MICROPHONE, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                // If the permission is refused, the game is not enabled and this method never
                // triggers the stored callback.
                if (value) {
                    chaynsWebView.enabledFTLGame(true);
                }
            }
        });
    }

    @Override
    public void stopFTLGame() {
        chaynsWebView.enabledFTLGame(false);
    }

    @Override
    public void setFTLVolume(float volume) {
        // The volume is passed through to FTLManager without any range check here.
        FTLManager.getINSTANCE().setVolume(volume);
    }
}
