/*
 * Starts free-form speech recognition with a RecognizerIntent and injects the recognised text
 * list, together with the language used, into callback. It runs only when callback is set and the
 * call interface reports that recognition is available. Optional languageCode and title shape the
 * intent before it is handed to startSpeechRecognition.
 */
package com.Renrivo.android.chayns.calls.action.general;

import android.content.Intent;
import android.speech.RecognizerIntent;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class SpeechToTextCall extends BaseChaynsCall {

    private String languageCode;

    private String title;

    @JSONRequired
    private String callback;

    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        if (callback != null && _requestHandler.getCallInterface().isSpeechRecognitionAvailable()) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // EXTRA_LANGUAGE gets the code string when one is given, otherwise the default Locale
            // object itself. The casts to Serializable give both ternary branches one type, so a
            // single putExtra overload applies.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageCode != null ? (Serializable) languageCode : (Serializable) Locale.getDefault());
            if (languageCode != null) {
                // Added only with an explicit code, listing just that code.
                intent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[] {languageCode}); // RecognizerIntent.EXTRA_ADDITIONAL_LANGUAGES (hidden, gone from the SDK)
            }
            if (title != null) {
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, title);
            }
            _requestHandler.getCallInterface().startSpeechRecognition(intent, new Callback<ArrayList<String>>() {
                @Override
                public void callback(ArrayList<String> value) {
                    // The reported language is the requested code or, without one,
                    // Locale.getDefault().toString(), for example "de_DE".
                    injectJavascript(_requestHandler, callback, new SpeechToTextCallResult(value, languageCode != null ? languageCode : Locale.getDefault().toString()));
                }
            });
        }
    }

    private class SpeechToTextCallResult {

        private ArrayList<String> text;

        private String languageCode;

        public SpeechToTextCallResult(ArrayList<String> text, String languageCode) {
            this.text = text;
            this.languageCode = languageCode;
        }
    }
}
