/*
 * Lazily creates a shared wrapper around an Android TextToSpeech engine, built on the application
 * context rather than the caller's. The engine reports readiness asynchronously through onInit,
 * which sets the ready flag, applies the device locale and fires the registered callback.
 * setInitCallback also fires at once when readiness already happened, so a caller is notified
 * whether it registers before or after init.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;

import java.util.Locale;

public class TextToSpeechManager implements TextToSpeech.OnInitListener{

	private static TextToSpeechManager m_instance=null;
	private TextToSpeech m_text2Speech=null;
	private Context m_context=null;
	private ICallback m_initializedCallback;
	/**
	 * Set only on a successful onInit; after a failed init it stays false, so the callback never
	 * fires.
	 */
	private boolean m_isInitialized;
	
	public TextToSpeechManager(Context _context)
	{
		Logger.enter();
		m_context=_context.getApplicationContext();
		m_text2Speech = new TextToSpeech(m_context.getApplicationContext(), this);  
	}
	
	public static TextToSpeechManager getInstance(Context _context) {
		if(m_instance==null) m_instance = new TextToSpeechManager(_context);
		return m_instance;
	}
	
	public void setInitCallback(ICallback callback){
		this.m_initializedCallback=callback;
		if(this.m_isInitialized&&this.m_initializedCallback!=null){
			m_initializedCallback.callback();
		}
	}
	
	@Override
	public void onInit(int _initStatus) {
		Logger.enter();
		if (_initStatus  == TextToSpeech.SUCCESS) {
			m_isInitialized=true;
			// The device locale is applied whenever the engine has its language, with or without
			// the country.
			if (m_text2Speech.isLanguageAvailable(Locale.getDefault()) >= TextToSpeech.LANG_AVAILABLE){
				m_text2Speech.setLanguage(Locale.getDefault());
			}
			if(this.m_initializedCallback!=null){
				this.m_initializedCallback.callback();
			}
		}
	}
	
	public void speakMessage(String _message) {
		Logger.enter();
		// QUEUE_ADD appends to utterances already queued instead of cutting them off.
		m_text2Speech.speak(_message, TextToSpeech.QUEUE_ADD, null);
	}

	public void setLanguage(String languageCode) {
		Locale locale = new Locale(languageCode);
		m_text2Speech.setLanguage(locale);
	}
}
