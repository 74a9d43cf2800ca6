/*
 * Declares speech, sound and radio stream features. Speech recognition results and sound
 * completion come back through Callback, while the radio stream is driven by separate start, stop,
 * URL, button and background-playing methods.
 */
package com.Renrivo.android.chayns.calls.factories;

import android.content.Intent;

import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public interface AudioFactory {
    void startTextToSpeech(String text, String language);

    /**
     * Recognition delivers a list of strings; isSpeechRecognitionAvailable can be queried before
     * calling this.
     */
    void startSpeechRecognition(Intent intent, Callback<ArrayList<String>> callback);

    boolean isSpeechRecognitionAvailable();

    void playSound(String filename, boolean vibrate, Callback<Void> callback);

    void startRadioStream();

    void stopRadioStream();

    boolean isPlayingRadioStream();

    void showRadioStreamButton();

    void hideRadioStreamButton();

    void setRadioStreamUrl(String url);

    void setRadioStreamBackgroundPlaying(boolean enabled);

    int getAudioRingerMode();
}
