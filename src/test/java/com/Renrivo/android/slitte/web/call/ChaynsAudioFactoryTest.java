/*
 * Sends the audio actions of a page through PageBridge and checks each effect in Robolectric's
 * shadows. The actions are 22 (stream URL), 24 (play), 98 (play a sound), 82 (speech to text) and
 * 83 (text to speech). A test either inspects what was started or registered, or awaits the
 * javascript: answer the page receives.
 */
package com.Renrivo.android.slitte.web.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;

import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

/** Audio calls of a site page, answered by ChaynsAudioFactory. */
@RunWith(RobolectricTestRunner.class)
public class ChaynsAudioFactoryTest {
	private Application app;
	private PageBridge page;

	@Before
	public void openPage() {
		app = RuntimeEnvironment.getApplication();
		// A fresh page is opened for every test; each test reaches its activity through
		// page.controller.
		page = PageBridge.webActivity("https://site.example/page");
	}

	@Test
	public void streamUrlIsKeptAndPlayStartsTheStreamService() {
		// Action 22 stores the stream URL and the background flag in preferences. A later play
		// reads them from there.
		page.call("{\"action\":22,\"value\":{\"url\":\"https://radio.example/live\",\"background\":true,\"defaultStream\":false,\"visible\":true}}");
		assertEquals("https://radio.example/live", Preferences.getPreference(app, "PREF_PLAYBACK_CONTROL_STREAMURL", (String) null));
		assertTrue(Preferences.getPreference(app, "PREF_AUDIO_PLAY_IN_BACKGROUND", false));

		// Play is sent as a start of AudioStreamService with ACTION_PLAY.
		page.call("{\"action\":24,\"value\":{\"play\":true}}");
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AudioStreamService.class.getName(), service.getComponent().getClassName());
		assertEquals(AudioStreamService.ACTION_PLAY, service.getAction());
	}

	@Test
	public void playSoundAnswersWhenTheSoundHasPlayed() {
		// Registers a 200 ms sound with no preparation delay for that URL, so the shadow player
		// can prepare and finish it. The page then gets an empty answer object.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://site.example/ding.mp3"), new ShadowMediaPlayer.MediaInfo(200, 0));
		page.call("{\"action\":98,\"value\":{\"url\":\"https://site.example/ding.mp3\",\"callback\":\"played\"}}");
		assertEquals("javascript:played({})", page.awaitJs("javascript:played"));
	}

	@Test
	public void speechToTextHandsTheRecognisedWordsToThePage() {
		// A recognition service is registered so the app finds one before asking for speech input.
		ResolveInfo recogniser = new ResolveInfo();
		recogniser.serviceInfo = new ServiceInfo();
		recogniser.serviceInfo.packageName = "org.example.speech";
		recogniser.serviceInfo.name = "org.example.speech.Recogniser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recogniser);

		page.call("{\"action\":82,\"value\":{\"callback\":\"heard\",\"languageCode\":\"de-DE\"}}");
		Activity activity = page.controller.get();
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hallo welt")));
		// The recognised words come back as a list under text, together with the languageCode the
		// page sent.
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, result);
		assertEquals("javascript:heard({\"retVal\":{\"text\":[\"hallo welt\"],\"languageCode\":\"de-DE\"}})", page.awaitJs("javascript:heard"));
	}

	@Test
	public void textToSpeechSpeaksTheText() {
		page.call("{\"action\":83,\"value\":{\"text\":\"Willkommen\",\"languageCode\":\"de\"}}");
		// The call creates the TextToSpeech instance, and the test picks it up as the last one
		// created.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// the speech engine reports that it is ready
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Willkommen", shadowOf(tts).getLastSpokenText());
	}
}
