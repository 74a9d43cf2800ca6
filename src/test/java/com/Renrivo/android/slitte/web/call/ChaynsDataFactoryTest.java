package com.Renrivo.android.slitte.web.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.CalendarContract;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Data calls a site page makes through chaynsApp.jsonCall, answered by ChaynsDataFactory. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BridgeApp.class)
public class ChaynsDataFactoryTest {
	private PageBridge page;
	private Application app;

	@Before
	public void openPage() {
		app = RuntimeEnvironment.getApplication();
		page = PageBridge.webActivity("https://site.example/page");
	}

	@Test
	public void globalDataAnswersTheCallbackWithTheSitesInformation() {
		String js = page.call("{\"action\":18,\"value\":{\"callback\":\"gotData\"}}");
		assertTrue(js, js.startsWith("javascript:gotData({\"retVal\":{"));
		assertTrue(js, js.contains("\"SiteID\":\"" + SlitteApp.getSiteID() + "\""));
	}

	@Test
	public void appCacheGivesBackWhatThePageStored() {
		page.call("{\"action\":73,\"value\":{\"key\":\"basket\",\"object\":{\"items\":3},\"accessMode\":0}}");
		String js = page.call("{\"action\":74,\"value\":{\"callback\":\"gotCache\",\"key\":\"basket\",\"accessMode\":0}}");
		assertTrue(js, js.startsWith("javascript:gotCache({\"retVal\":{\"object\":{\"items\":3"));
		js = page.call("{\"action\":74,\"value\":{\"callback\":\"gotNothing\",\"key\":\"other\"}}");
		assertEquals("javascript:gotNothing({})", js);
	}

	@Test
	public void saveEventOpensTheCalendarWithTheEventInMilliseconds() {
		page.call("{\"action\":29,\"value\":{\"name\":\"Fest\",\"location\":\"Hall\",\"description\":\"Music\",\"startTime\":1700000000,\"endTime\":1700003600}}");
		Intent intent = shadowOf(page.controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, intent.getAction());
		assertEquals("Fest", intent.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Hall", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		assertEquals(1700003600000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
	}

	@Test
	public void badgeIsBroadcastForTheLauncherIcon() {
		page.call("{\"action\":105,\"value\":{\"number\":4}}");
		Intent badge = last(shadowOf(app).getBroadcastIntents());
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
		assertEquals(4, badge.getIntExtra("badge_count", -1));
		page.call("{\"action\":105,\"value\":{\"number\":0}}");
		assertEquals(0, last(shadowOf(app).getBroadcastIntents()).getIntExtra("badge_count", -1));
	}

	@Test
	public void sharingAppsNameTheInstalledAppsAndTheKnownOnes() {
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, resolveInfo("com.whatsapp"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, resolveInfo("org.example.notes"));
		String js = page.call("{\"action\":79,\"value\":{\"callback\":\"gotApps\"}}");
		assertEquals("javascript:gotApps({\"retVal\":{\"availableAndroidApps\":[\"com.whatsapp\",\"org.example.notes\"],\"availableSharingApps\":[1]}})", js);
	}

	@Test
	public void shareContentOpensTheSystemChooserWithTheText() {
		page.call("{\"action\":80,\"value\":{\"title\":\"Look\",\"text\":\"https://site.example/x\"}}");
		Intent chooser = shadowOf(page.controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://site.example/x", shared.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Look", shared.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void updateTappAsksTheDataServiceForThatTapp() {
		page.call("{\"action\":107,\"value\":{\"tappId\":1002}}");
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(SlitteDataService.class.getName(), service.getComponent().getClassName());
		assertEquals(1002, service.getIntExtra(SlitteDataService.EXTRA_TAPP_ID, -1));
	}

	@Test
	public void appSettingSwitchesBackgroundPlayAndAMissingValueAnswersTheErrorListener() {
		page.call("{\"action\":25,\"value\":{\"key\":\"PREF_AUDIO_PLAY_IN_BACKGROUND\",\"value\":\"1\"}}");
		assertTrue(Preferences.getPreference(app, "PREF_AUDIO_PLAY_IN_BACKGROUND", false));

		page.listenForErrors("onCallError");
		String js = page.call("{\"action\":25,\"value\":{\"key\":\"PREF_AUDIO_PLAY_IN_BACKGROUND\"}}");
		assertEquals("javascript:onCallError({\"retVal\":{\"action\":25,\"errorCode\":\"MISSING_VARIABLE\",\"message\":\"Field(s) value missing\"}})", js);
	}

	private static ResolveInfo resolveInfo(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Share";
		return info;
	}

	private static Intent last(java.util.List<Intent> intents) {
		return intents.get(intents.size() - 1);
	}
}
