package com.Renrivo.android.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.Renrivo.android.FTL.next.FTLManager;
import com.Renrivo.android.FTL.next.PlayStreamThread;
import com.Renrivo.android.slitte.web.ChaynsWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** The FTL game through the page's JS calls: headset found, left and right signals from the microphone, volume. */
@RunWith(RobolectricTestRunner.class)
public class FTLGameJobTest {
	/** Microphone input: a sine tone of the set frequency in the first m_toneSamples samples of each read, silence while it is 0. */
	private volatile int m_frequency;
	private volatile int m_toneSamples = Integer.MAX_VALUE;

	@After
	public void stopGame() {
		FTLManager.getINSTANCE().stop();
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void headsetThenLeftAndRightSignalsReachThePage() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				int f = m_frequency;
				for (int i = 0; i < size; i++)
					data[offset + i] = (short) (f == 0 || i >= m_toneSamples ? 0 : 30000 * Math.sin(2 * Math.PI * f * i / 44100.0));
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		ChaynsWebView webView = JobHarness.shownWebView();
		Context activity = webView.getContext();

		JobHarness.page(webView).jsonCall("{\"action\":48,\"value\":{\"callback\":\"onFTL\",\"enabled\":true}}");
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		String url = JobHarness.waitForPage(webView, "javascript:onFTL(");
		assertTrue(url, url.contains("\"code\":100"));
		AudioTrack tones = playingTones();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, tones.getPlayState());
		assertEquals(2, tones.getChannelCount());
		assertEquals(44100, tones.getSampleRate());

		// the minimum volume is measured over the first two seconds of (quiet) input
		Thread.sleep(2500);
		m_frequency = FTLManager.FREQUENCY_LEFT;
		url = waitForCode(webView, 107);
		m_frequency = FTLManager.FREQUENCY_RIGHT;
		url = waitForCode(webView, 108);
		assertTrue(url, url.contains("Signal auf rechter Seite"));
		// a tone over only the first 3000 samples of a read, silence after it, is a goal too
		m_toneSamples = 3000;
		m_frequency = FTLManager.FREQUENCY_LEFT;
		waitForCode(webView, 107);
		m_frequency = FTLManager.FREQUENCY_RIGHT;
		waitForCode(webView, 108);

		JobHarness.page(webView).jsonCall("{\"action\":108,\"value\":{\"percent\":20}}");
		assertEquals((int) (max * 0.2f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** The track the game's play thread writes its left and right tones to, once it has started playing. */
	private static AudioTrack playingTones() throws Exception {
		Field thread = FTLManager.class.getDeclaredField("playStreamThread");
		thread.setAccessible(true);
		Field track = PlayStreamThread.class.getDeclaredField("audioTrack");
		track.setAccessible(true);
		for (int i = 0; i < 100; i++) {
			AudioTrack t = (AudioTrack) track.get(thread.get(FTLManager.getINSTANCE()));
			if (t != null && t.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
				return t;
			Thread.sleep(20);
		}
		throw new AssertionError("no tones playing");
	}

	private static String waitForCode(ChaynsWebView webView, int code) throws Exception {
		String url = null;
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			url = shadowOf(webView).getLastLoadedUrl();
			if (url != null && url.contains("\"code\":" + code))
				return url;
			Thread.sleep(50);
		}
		throw new AssertionError("no " + code + ", last: " + url);
	}
}
