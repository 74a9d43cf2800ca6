package com.Renrivo.android.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;

import com.Renrivo.android.slitte.Waits;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.standin.StandInServer;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A radio stream from a playlist URL: START_STREAM plays its first entry with a notification, STOP_STREAM ends it; a playlist with no stream leaves it stopped. */
@RunWith(RobolectricTestRunner.class)
public class RadioStreamJobTest {
	private final StandInServer m_server = new StandInServer();

	@After
	public void stopServer() {
		m_server.stop();
	}

	/** the stream statuses the service posts on the app's bus */
	public static class Statuses {
		final List<Boolean> playing = new CopyOnWriteArrayList<>();

		@Subscribe
		public void on(OnAudioStreamStatusChangedEvent e) {
			playing.add(e.isIsPlaying());
		}
	}

	@Test
	public void playlistsFirstStreamPlaysWithNotificationUntilStopped() throws Exception {
		m_server.register("site.example", r -> "/radio.m3u".equals(r.path)
				? new StandInServer.Reply(200, "audio/x-mpegurl", "#EXTM3U\nhttp://site.example/stream/live.mp3\nhttp://site.example/stream/backup.mp3\n".getBytes(StandardCharsets.UTF_8))
				: new StandInServer.Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)));
		m_server.start();
		// only the playlist's first stream is playable
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://site.example/stream/live.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// as on a device, a player call in the wrong state throws
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));

		ServiceController<AudioStreamService> controller = Robolectric.buildService(AudioStreamService.class).create();
		AudioStreamService service = controller.get();
		Statuses statuses = new Statuses();
		EventBus.getInstance().register(statuses);

		// a playlist that gives no stream: the service reports not playing and stops itself
		service.onStartCommand(new Intent(AudioStreamService.ACTION_PLAY).putExtra(AudioStreamService.INTENT_EXTRA_STREAM_URL, "http://site.example/gone.m3u"), 0, 1);
		Waits.until("the stream status", () -> !statuses.playing.isEmpty());
		EventBus.getInstance().unregister(statuses);
		assertEquals(Arrays.asList(false), statuses.playing);
		assertFalse(service.getCurrentStatus().isIsPlaying());
		assertTrue(shadowOf(service).isStoppedBySelf());

		// a good playlist then plays
		service.onStartCommand(new Intent(AudioStreamService.ACTION_PLAY).putExtra(AudioStreamService.INTENT_EXTRA_STREAM_URL, "http://site.example/radio.m3u"), 0, 2);

		Notification notification = null;
		for (int i = 0; i < 100 && notification == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			notification = shadowOf(service).getLastForegroundNotification();
		}
		assertNotNull("no stream notification", notification);
		assertEquals("Stream wird abgespielt", shadowOf(notification).getContentText().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(com.Renrivo.android.slitte.R.string.location_name), shadowOf(notification).getContentTitle().toString());
		assertTrue(service.getCurrentStatus().isIsPlaying());

		// a call takes the audio focus, then the user stops the stream
		service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(service.getCurrentStatus().isIsPlaying());
		service.onStartCommand(new Intent(AudioStreamService.ACTION_STOP), 0, 3);
		assertTrue(shadowOf(service).isForegroundStopped());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(!service.getCurrentStatus().isIsPlaying());
	}
}
