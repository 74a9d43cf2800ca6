/*
 * Watches system settings and turns each change into a speaker event: mute when the music stream
 * volume is zero, otherwise the volume as a percentage of the stream maximum, reported to the
 * given listener.
 */
package com.Renrivo.android.FTL.next;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.Renrivo.android.FTL.FTL_EVENT;

public class AudioSettingObserver extends ContentObserver
{

	private AudioManager audioManager;
	private int previousVolume;
	private int deviceMaxVolume;
	private OnFTLEventListener eventListener;

	public AudioSettingObserver(Context context, Handler handler, OnFTLEventListener eventListener)
	{
		super(handler);
		this.eventListener = eventListener;
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		deviceMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);

		// Read fresh on each notification; the listener is told even when the volume has not
		// changed since the last call.
		previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		if (previousVolume == 0)
		{
			eventListener.onEvent(FTL_EVENT.FTL_SPEAKER_MUTE);
		}
		else
		{
			// The percentage is truncated: 7 of a 15-step maximum gives 7/15 ≈ 0.467, so 46 is
			// reported.
			float diff = (float)previousVolume / (float)deviceMaxVolume;
			int volume = (int)(100f * diff);
			eventListener.onVolumeEvent(FTL_EVENT.FTL_SPEAKER_VOLUME, volume);
		}
		
	}
}
