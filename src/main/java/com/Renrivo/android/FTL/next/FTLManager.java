/*
 * Coordinates a detection session through a single shared instance: start wires up a volume
 * observer, a headset-plug receiver and the play and record threads, and stop unregisters and ends
 * them. The threads are created in start but only run once the headset receiver reports
 * FTL_HEADSET_FOUND, and FTL_HEADSET_NOT_FOUND pauses them again; every event is still forwarded
 * to the caller's listener. The isRunning flag guards every public action, so sound playback and
 * volume changes do nothing outside a start/stop pair. Sounds play on the alarm stream through a
 * fresh MediaPlayer per call.
 */
package com.Renrivo.android.FTL.next;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.Renrivo.android.FTL.FTL_EVENT;
import com.Renrivo.android.FTL.R;

import java.io.IOException;

public class FTLManager
{

	/**
	 * Tone frequencies in hertz that PlayStreamThread reads once when it begins running, for its
	 * left and right channels.
	 */
	public static int FREQUENCY_LEFT = 2198;
	public static int FREQUENCY_RIGHT = 4135;
	private static boolean isDebug = false;
	private PlayStreamThread playStreamThread;
	private RecordStreamThread recordStreamThread;
	private StrangeMinVolumeTask strangeMinVolumeTask;
	private AudioSettingObserver audioSettingObserver;
	private HeadsetStateReceiver headsetStateReceiver;
	private Context context;

	private static FTLManager INSTANCE;
	private boolean isRunning;
	/**
	 * Shared by all three play methods so each player frees its resources after its sound
	 * finishes.
	 */
	private final MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener()
	{

		@Override
		public void onCompletion(MediaPlayer mp)
		{
			mp.release();
		}
	};

	/**
	 * Creates the instance lazily on the first call and returns the same one afterwards.
	 */
	public static FTLManager getINSTANCE()
	{
		if (INSTANCE == null)
			INSTANCE = new FTLManager();
		return INSTANCE;
	}

	public static void setDebug(boolean _isDebug)
	{
		isDebug = _isDebug;
	}

	public static boolean isDebug()
	{
		return isDebug;
	}

	/**
	 * Initiiert die FTL-Erkennung, bereitet notwendige Threads und Assets vor und registriert den FTLListener
	 * 
	 * @param context Aktuelle Activity
	 */
	public void start(final Context context, final OnFTLEventListener eventListener)
	{
		// A second start while running is ignored, keeping the first listener and context.
		if (!isRunning)
		{
			this.context = context;
	
			isRunning = true;
			// The observer's callbacks run on the main thread through this handler; registering on
			// Settings.System.CONTENT_URI with descendants means any system setting change, not
			// only volume, reaches onChange.
			audioSettingObserver = new AudioSettingObserver(context, new Handler(context.getMainLooper()), eventListener);
			context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, audioSettingObserver);
			playStreamThread = new PlayStreamThread();
			recordStreamThread = new RecordStreamThread(eventListener);
			strangeMinVolumeTask = new StrangeMinVolumeTask(recordStreamThread);
	
			// Runs after isRunning and context are set, since setVolume does nothing otherwise; it
			// sets the music stream to half its maximum.
			setVolume(0.5f);
	
			// Wraps the caller's listener so headset plug events pause or start the threads before
			// being forwarded.
			headsetStateReceiver = new HeadsetStateReceiver(new OnFTLEventListener()
			{
	
				@Override
				public void onVolumeEvent(FTL_EVENT event, int volume)
				{
					eventListener.onVolumeEvent(event, volume);
				}
	
				@Override
				public void onEvent(FTL_EVENT event)
				{
					if (event == FTL_EVENT.FTL_HEADSET_NOT_FOUND)
						pauseThreads();
					else if (event == FTL_EVENT.FTL_HEADSET_FOUND)
						resumeThreads();
	
					eventListener.onEvent(event);
				}
			});
	
			context.registerReceiver(headsetStateReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		}
	}

	public void stop()
	{
		if (isRunning)
		{
			// Each field is nulled after teardown so a later start builds fresh threads, since a
			// Java Thread can't be started twice.
			context.getContentResolver().unregisterContentObserver(audioSettingObserver);
			audioSettingObserver = null;
			context.unregisterReceiver(headsetStateReceiver);
			headsetStateReceiver = null;
			playStreamThread.interrupt();
			recordStreamThread.interrupt();
			playStreamThread = null;
			recordStreamThread = null;
			strangeMinVolumeTask.cancel(true);
			strangeMinVolumeTask = null;
			isRunning = false;
		}
	}

	/**
	 * Spielt einen Jubelsound ab
	 */
	public void playCheeringSound()
	{
		if (isRunning)
		{
			MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			try
			{
				mediaPlayer.setDataSource(context, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/"
						+ R.raw.tor_jubel));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			mediaPlayer.setOnPreparedListener(new OnPreparedListener()
			{

				@Override
				public void onPrepared(MediaPlayer mp)
				{
					mp.start();
				}
			});
			// The player is released after playback; each call creates a new one.
			mediaPlayer.setOnCompletionListener(releaseOnCompletion);
			// Playback begins in onPrepared once asynchronous preparation finishes, so this call
			// returns without waiting.
			mediaPlayer.prepareAsync();
		}
	}

	/**
	 * Spielt einen Torsound ab
	 */
	public void playGoalSound()
	{
		if (isRunning)
		{
			MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setOnCompletionListener(releaseOnCompletion);
			try
			{
				mediaPlayer.setDataSource(context, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/"
						+ R.raw.goal));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			mediaPlayer.setOnPreparedListener(new OnPreparedListener()
			{
	
				@Override
				public void onPrepared(MediaPlayer mp)
				{
	
					mp.start();
				}
			});
			mediaPlayer.prepareAsync();
		}
	}

	/**
	 * Spielt einen Anstoßsound ab
	 */
	public void playKickoffSound()
	{
		if (isRunning)
		{
			MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setOnCompletionListener(releaseOnCompletion);
			try
			{
				mediaPlayer.setDataSource(context, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/"
						+ R.raw.schiedsrichterpfiff));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			mediaPlayer.setOnPreparedListener(new OnPreparedListener()
			{
	
				@Override
				public void onPrepared(MediaPlayer mp)
				{
	
					mp.start();
				}
			});
			mediaPlayer.prepareAsync();
		}
	}

	/**
	 * Only flags both threads as paused; the play thread keeps its AudioTrack and sleeps until
	 * resumed.
	 */
	private void pauseThreads()
	{
		if (isRunning)
		{
			playStreamThread.onPause();
			recordStreamThread.onPause();
		}
	}

	private void resumeThreads()
	{
		if (isRunning)
		{
			// A thread that was never started is started, even when a headset-not-found event
			// paused it before; a started thread is resumed.
			playStreamThread.onResume();
			if (playStreamThread.getState() == Thread.State.NEW)
				playStreamThread.start();
	
			recordStreamThread.onResume();
			if (recordStreamThread.getState() == Thread.State.NEW)
			{
				recordStreamThread.start();
				// The task runs once, with the record thread's first start.
				strangeMinVolumeTask.execute();
			}
		}
	}

	/**
	 * Setzt die Lautstärke relativ zur maximalen Lautstärke
	 * 
	 * @param volume 0-1
	 */
	public void setVolume(float volume)
	{
		if (isRunning && context != null)
		{
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Truncates to a whole step: 0.5 with a maximum of 15 gives 7; FLAG_SHOW_UI shows the
			// system volume panel.
			int realVolume = (int)(max * volume);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, realVolume, AudioManager.FLAG_SHOW_UI);
		}
	}
}
