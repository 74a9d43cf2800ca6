/*
 * Covers three media paths. SoundManager plays a clip and calls its completion callback only at
 * the clip's end. TextToSpeechManager holds a text until its engine's init listener reports
 * SUCCESS. Action 82 starts the system speech recognizer, whose result list reaches the page as
 * onSpeech together with the requested language code. Playback time is advanced on the main
 * looper, not waited for.
 */
package com.Renrivo.android.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;

import com.Renrivo.android.slitte.manager.SoundManager;
import com.Renrivo.android.slitte.manager.TextToSpeechManager;
import com.Renrivo.android.slitte.web.ChaynsWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Playing a sound, speaking a text once the engine is ready, and a spoken text reaching the page. */
@RunWith(RobolectricTestRunner.class)
public class SoundAndSpeechJobTest {
	@Test
	public void soundPlaysToItsEndThenCallsBack() throws Exception {
		String url = "https://site.example/sounds/ding.mp3";
		// Registers an 800 ms clip for this URL so the shadow player can prepare it; the timing
		// checks below depend on that length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(800, 0));
		final int[] done = {0};
		SoundManager sound = SoundManager.getInstance();
		sound.initMediaPlayer(url);
		sound.setCompletionCallback(() -> done[0]++);
		sound.playAsync();
		// After 700 of the 800 ms the clip has not ended and the count is still 0. Another 200 ms
		// passes the end and the count becomes exactly 1, so the callback fired once.
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		assertEquals(0, done[0]);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(1, done[0]);
	}

	@Test
	public void textIsSpokenOnceTheEngineIsReady() throws Exception {
		// a manager left from an earlier test holds an engine of that test's
		java.lang.reflect.Field instance = TextToSpeechManager.class.getDeclaredField("m_instance");
		instance.setAccessible(true);
		// Clearing the static instance makes getInstance build a new manager, so
		// getLastTextToSpeechInstance below returns this test's engine and not an older one.
		instance.set(null, null);
		final TextToSpeechManager speech = TextToSpeechManager.getInstance(RuntimeEnvironment.getApplication());
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		speech.setInitCallback(() -> speech.speakMessage("Tor für Heim"));
		// The callback is set but the engine has not reported ready, so nothing is spoken yet.
		assertNull(shadowOf(engine).getLastSpokenText());

		shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Tor für Heim", shadowOf(engine).getLastSpokenText());
		// QUEUE_ADD means the text is queued behind anything the engine is already speaking.
		assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(engine).getQueueMode());
	}

	@Test
	public void recognisedSpeechReachesThePage() throws Exception {
		// a speech recognition service on the device
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.serviceInfo = new ServiceInfo();
		recognizer.serviceInfo.packageName = "com.example.speech";
		recognizer.serviceInfo.name = "com.example.speech.Recognizer";
		// Registers a service for RecognitionService.SERVICE_INTERFACE so that a package manager
		// query for recognition services finds one.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
		ChaynsWebView webView = JobHarness.shownWebView();

		JobHarness.page(webView).jsonCall("{\"action\":82,\"value\":{\"callback\":\"onSpeech\",\"languageCode\":\"de\"}}");
		Activity activity = (Activity) webView.getContext();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());

		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("tor für heim", "tor für rheim")));
		// The result returns to the activity with the request's own intent and RESULT_OK. Both
		// alternatives must reach the page in the order given, together with languageCode de.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertEquals("javascript:onSpeech({\"retVal\":{\"text\":[\"tor für heim\",\"tor für rheim\"],\"languageCode\":\"de\"}})",
				JobHarness.waitForPage(webView, "javascript:onSpeech("));
	}
}
