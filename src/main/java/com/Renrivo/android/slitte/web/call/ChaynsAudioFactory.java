/*
 * Forwards the web page's audio requests to Android services and app singletons. Radio stream
 * start and stop go as intents to AudioStreamService through the web view's activity. Stream
 * settings and the play/pause button go to preferences and the event bus. One-off sounds run
 * through SoundManager. Speech recognition and text-to-speech report back asynchronously. For
 * speech recognition, a SPEECH_TO_TEXT callback is stored on the web view before the recognizer
 * activity starts, so the activity result for INTENT_ACTIVITY_RESULT_SPEECH2TEXT has a receiver.
 */
package com.Renrivo.android.slitte.web.call;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.SpeechRecognizer;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.AudioFactory;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SoundManager;
import com.Renrivo.android.slitte.manager.TextToSpeechManager;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;

import java.util.ArrayList;
import java.util.Locale;

public class ChaynsAudioFactory implements AudioFactory{

    /**
     * Request code for the speech recognizer activity; the activity's result handling has to match
     * this value to route the recognized text to the stored SPEECH_TO_TEXT callback.
     */
    public static final int INTENT_ACTIVITY_RESULT_SPEECH2TEXT = 684;

    /**
     * Provides the activity used to start services and activities, and holds the pending result
     * callbacks.
     */
    private ChaynsWebView webView;

    public ChaynsAudioFactory(ChaynsWebView webView){
        this.webView = webView;
    }

    @Override
    public boolean isPlayingRadioStream() {
        return SlitteApp.isPlayStream();
    }

    @Override
    public void startRadioStream() {
        // The stream starts only if a URL exists in the preference or in SettingsManager. The
        // intent carries only the SettingsManager URL, so when just the preference is set the
        // extra is null.
        if (Preferences.getPreference(SlitteApp.getAppContext(),"PREF_PLAYBACK_CONTROL_STREAMURL",(String)null) != null
                || SettingsManager.getINSTANCE().getStreamURL() != null) {
            String streamurl = null;

            if (SettingsManager.getINSTANCE().getStreamURL() != null) {
                streamurl = SettingsManager.getINSTANCE().getStreamURL();
            }

            Intent intent = new Intent(webView.getActivity(), AudioStreamService.class);
            intent.setAction("com.Renrivo.android.slitte.START_STREAM");
            intent.putExtra("INTENT_EXTRA_STREAM_URL", streamurl);

            webView.getActivity().startService(intent);
        }
    }

    @Override
    public void stopRadioStream() {
        Intent intent = new Intent(webView.getActivity(), AudioStreamService.class);
        intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
        // Stopping reuses the same service with the STOP_STREAM action and puts the literal "stop"
        // in the URL extra.
        intent.putExtra("INTENT_EXTRA_STREAM_URL","stop");

        webView.getActivity().startService(intent);
    }

    @Override
    public void setRadioStreamUrl(String url) {
        // This writes the same preference key that startRadioStream checks, so a URL stored here
        // lets that check pass.
        Preferences.setPreference(SlitteApp.getAppContext(),"PREF_PLAYBACK_CONTROL_STREAMURL",url);
    }

    @Override
    public void setRadioStreamBackgroundPlaying(boolean enabled) {
        Preferences.setPreference(SlitteApp.getAppContext(),"PREF_AUDIO_PLAY_IN_BACKGROUND",enabled);
    }

    @Override
    public void showRadioStreamButton() {
        // Visibility is not set here; subscribers to OnShowPlayPauseButton on the event bus react
        // to the true or false flag.
        EventBus.getInstance().post(new OnShowPlayPauseButton(true));
    }

    @Override
    public void hideRadioStreamButton() {
        EventBus.getInstance().post(new OnShowPlayPauseButton(false));
    }

    @Override
    public void playSound(String url, boolean playOnMute, final Callback<Void> callback) {
        //check if we should play the sound
        if(!playOnMute){
            AudioManager audio =  (AudioManager)SlitteApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            // In silent or vibrate mode the sound is skipped, but the callback still fires with
            // null so the caller is not left waiting.
            if(audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL){
                callback.callback(null);
                return;
            }
        }
        try{
            SoundManager soundManager = SoundManager.getInstance();
            soundManager.initMediaPlayer(url);
            // The caller's callback runs when SoundManager reports completion, not when playback
            // starts.
            soundManager.setCompletionCallback(new ICallback() {
                @Override
                public void callback() {
                    callback.callback(null);
                }
            });
            soundManager.playAsync();
        }catch (Exception e){
            // A failure while setting up or starting playback also answers the callback with null.
            callback.callback(null);
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSpeechRecognitionAvailable() {
        return SpeechRecognizer.isRecognitionAvailable(SlitteApp.getAppContext());
    }

    @Override
    public void startSpeechRecognition(Intent callIntent, final Callback<ArrayList<String>> callback) {
        // The callback is registered before the recognizer starts, so the result coming back
        // through the activity finds it.
        webView.setCallback(ChaynsWebViewCallback.SPEECH_TO_TEXT, new IValueCallback<ArrayList<String>>() {
            @Override
            public void callback(ArrayList<String> Value) {
                callback.callback(Value);
            }
        });
        webView.getActivity().startActivityForResult(callIntent, INTENT_ACTIVITY_RESULT_SPEECH2TEXT);
    }

    @Override
    public int getAudioRingerMode() {
        // Returns the raw AudioManager constant: RINGER_MODE_SILENT 0, RINGER_MODE_VIBRATE 1,
        // RINGER_MODE_NORMAL 2.
        AudioManager audio =  (AudioManager)SlitteApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        return audio.getRingerMode();
    }

    @Override
    public void startTextToSpeech(final String languageCode, final String text) {
        final TextToSpeechManager m_textToSpeechManager = TextToSpeechManager.getInstance(SlitteApp.getAppContext().getApplicationContext());
        // Nothing is spoken until the manager calls this init callback. The language is
        // languageCode, or else Locale.getDefault().toString(), for example "en_US".
        m_textToSpeechManager.setInitCallback(new ICallback() {
            @Override
            public void callback() {
                if(languageCode != null){
                    m_textToSpeechManager.setLanguage(languageCode);
                }else {
                    m_textToSpeechManager.setLanguage(Locale.getDefault().toString());
                }
                m_textToSpeechManager.speakMessage(text);
            }
        });
    }

}
