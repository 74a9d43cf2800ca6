/*
 * Declares starting and stopping an FTL game, checking registration, playing an FTLSounds value
 * and setting a float volume. Only start reports back, through a callback.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.FTLPlaySoundCall;
import com.Renrivo.android.chayns.calls.action.general.FTLStartCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface FTLFactory {
	void startFTLGame(Callback<FTLStartCall.FTLStartCallResponse> callback);

	void stopFTLGame();

	boolean isFTLRegistered();

	void playSound(FTLPlaySoundCall.FTLSounds sound);

	void setFTLVolume(float value);
}
