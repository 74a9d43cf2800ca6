/*
 * Checks that the app-start audio service plays the app's raw/appstart sound to its end and only
 * then stops itself. The test gives Robolectric's shadow media player a known length for that
 * sound, starts the service, and advances the main looper's clock in two steps. It checks that the
 * service is still running after the first step and has stopped itself after the second.
 */
package com.Renrivo.android.devices;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.Renrivo.android.slitte.service.AppStartAudioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** The start sound plays the app's raw/appstart once and the service stops itself when it ends. */
@RunWith(RobolectricTestRunner.class)
public class StartSoundJobTest {
	@Test
	public void startSoundPlaysToTheEndThenStops() {
		Context context = RuntimeEnvironment.getApplication();
		// getIdentifier returns 0 when no such resource exists, so this fails early if
		// raw/appstart is missing.
		assertTrue(context.getResources().getIdentifier("appstart", "raw", context.getPackageName()) != 0);
		Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/appstart");
		// Gives the shadow player a 1200 ms length with no preparation delay, registered for
		// exactly this URI.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound), new ShadowMediaPlayer.MediaInfo(1200, 0));

		// Starts the service with flags 0 and start id 1, as a device would for its first start.
		AppStartAudioService service = Robolectric.buildService(AppStartAudioService.class, new Intent(context, AppStartAudioService.class)).create().startCommand(0, 1).get();
		// At 1000 ms the 1200 ms sound has not ended yet.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertFalse(shadowOf(service).isStoppedBySelf());
		// This brings the clock to 1300 ms, past the sound's end at 1200 ms, so the completion has
		// fired.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
