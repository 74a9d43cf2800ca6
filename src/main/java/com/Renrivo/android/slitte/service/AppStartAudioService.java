/*
 * A started service that plays a sound bundled in the app once, then releases its player and stops
 * itself.
 */
package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;

public class AppStartAudioService extends Service implements MediaPlayer.OnCompletionListener
{
	/**
	 * Built once when the class loads, from the application's package name and the raw resource
	 * "appstart".
	 */
	private static final Uri APP_START_AUDIO = Uri.parse("android.resource://" + SlitteApp.getAppContext().getPackageName() + "/raw/appstart") ;
	private MediaPlayer m_mediaPlayer = null;
	
	public AppStartAudioService()
	{
		Logger.enter();
	}
	
	@Override
	public IBinder onBind(Intent arg0)
	{
		Logger.enter();
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Logger.enter();
		// The system passes a null intent when it restarts a service, and then nothing is played.
		if(intent != null)
		{
			// The player is created only once per playback, so further start commands reuse it and
			// do not restart a sound that is already playing.
			if(this.m_mediaPlayer == null)
			{
				// MediaPlayer.create returns null if the resource cannot be prepared; in that case
				// nothing plays.
				this.m_mediaPlayer = MediaPlayer.create(SlitteApp.getAppContext(), APP_START_AUDIO);
				if(this.m_mediaPlayer != null)
					this.m_mediaPlayer.setOnCompletionListener(this);
			}
			
			if(this.m_mediaPlayer != null)
			{
				if(!this.m_mediaPlayer.isPlaying())
				{
					this.m_mediaPlayer.start();
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		Logger.enter();
		// The player is released, and stopSelf() then leads to onDestroy().
		mp.release();
		this.m_mediaPlayer = null;
		stopSelf();
	}

	@Override
	public void onDestroy()
	{
		Logger.enter();
		// If the service is destroyed before the sound ends, playback is stopped and the reference
		// is dropped.
		if(this.m_mediaPlayer != null && this.m_mediaPlayer.isPlaying())
		{
			this.m_mediaPlayer.stop();
		}
		this.m_mediaPlayer = null;
	}
}
