/*
 * Plays a continuous stereo signal: a sine tone at FTLManager.FREQUENCY_LEFT on the left channel
 * and FREQUENCY_RIGHT on the right, sampled at 44100 Hz. Each pass fills 1024 interleaved samples,
 * converts them to 16-bit PCM and streams them to an AudioTrack until interrupt clears running,
 * after which the track is stopped and released.
 */
package com.Renrivo.android.FTL.next;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class PlayStreamThread extends Thread
{
	private short[] buffer = new short[1024];
	private AudioTrack audioTrack;

	/**
	 * running and paused are volatile, so writes from other threads are seen promptly.
	 */
	private volatile boolean running = true;
	private volatile boolean paused = false;

	public boolean isPaused()
	{
		return paused;
	}

	public void onPause()
	{
		paused = true;
	}

	public void onResume()
	{
		paused = false;
	}
	
	@Override
	public void run()
	{
		initAudioTrack();

		double fullRadiant = Math.toRadians(360);
		// Phase step per sample: 2π·2198/44100 ≈ 0.313 radians for the left tone, and about 0.589
		// for the right at 4135 Hz.
		float incrementalLeft = 2 * (float)Math.PI * (float)FTLManager.FREQUENCY_LEFT / 44100.0F;
		float angleLeft = 0;
		float incrementalRight = 2 * (float)Math.PI * (float)FTLManager.FREQUENCY_RIGHT / 44100.0F;
		float angleRight = 0;

		float[] endSamples = new float[1024];

		while (running)
		{
			try
			{
				// While paused the thread checks again every 500 ms and writes nothing, so
				// resuming can lag by up to that long.
				if (paused)
	            {
	            	Thread.sleep(500);
	            	continue;
	            }
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				// An interrupt during the sleep lands here; interrupt also clears running, so the
				// loop condition ends the thread.
				continue;
			}
			// interleaved stereo samples: left channel at even, right channel at odd indices
			for (int i = 0; i < endSamples.length; i++)
			{
				endSamples[i] = (float)(Math.sin(angleLeft));
				angleLeft += incrementalLeft;
				if (angleLeft > fullRadiant)
					angleLeft -= fullRadiant;
				// The extra step moves to the odd slot, so each iteration fills one left and one
				// right sample, 512 stereo frames per pass.
				i++;
				endSamples[i] = (float)(Math.sin(angleRight));
				angleRight += incrementalRight;
				if (angleRight > fullRadiant)
					angleRight -= fullRadiant;
				if (!running)
					break;
			}

			startPlayingTrack();
			writeSample(endSamples);
		}

		stopPlaying();
	}

	@Override
	public void interrupt()
	{
		super.interrupt();
		running = false;
	}

	private void initAudioTrack()
	{
		if (audioTrack == null)
		{
			int minSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, minSize,
					AudioTrack.MODE_STREAM);
			audioTrack.setStereoVolume(1f, 1f);
		}
	}

	private void startPlayingTrack()
	{
		if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
			audioTrack.play();
	}

	private void stopPlaying()
	{
		if (audioTrack != null)
		{
			if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
				audioTrack.stop();
			// Release happens whether or not the track was already stopped.
			audioTrack.release();
		}
	}

	private void writeSample(float[] sample)
	{
		// allocate new buffer, if sample size > buffer size
		if (buffer.length < sample.length)
		{
			buffer = new short[sample.length];
		}

		// transform float data (sample) to short (buffer)
		for (int i = 0; i < sample.length; i++)
		{
			// Scales the range -1..1 to signed 16-bit, so 1.0 becomes 32767 and 0.5 becomes 16383.
			buffer[i] = (short)(sample[i] * 32767);
		}

		audioTrack.write(buffer, 0, sample.length);
	}
}
