/*
 * Sends data actions from a page in a WebActivity through PageBridge, which returns or awaits the
 * javascript: answer. Each test checks that answer or the effect outside the page: started
 * activities or services, broadcasts, preferences, or records on a StandInServer. A server
 * registers the same handler for api-main.example and api-alt.example and is stopped by stopServer
 * after each test. Where the page only starts SlitteDataService, the test runs that service itself
 * with Robolectric and polls up to 10 seconds for the loaded data.
 */
package com.Renrivo.android.slitte.web.call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.CalendarContract;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.Waits;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.manager.UserManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.standin.AccountStandIn;
import com.Renrivo.android.standin.LoginStandIn;
import com.Renrivo.android.standin.SiteApiStandIn;
import com.Renrivo.android.standin.SiteDataStandIn;
import com.Renrivo.android.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/** Data calls a site page makes through chaynsApp.jsonCall, answered by ChaynsDataFactory. */
@RunWith(RobolectricTestRunner.class)
public class ChaynsDataFactoryTest {
	private PageBridge page;
	private Application app;
	/**
	 * Set only by tests that need a server; null otherwise, which stopServer checks.
	 */
	private StandInServer server;

	@Before
	public void openPage() {
		app = RuntimeEnvironment.getApplication();
		page = PageBridge.webActivity("https://site.example/page");
	}

	@Test
	public void globalDataAnswersTheCallbackWithTheSitesInformation() {
		// The answer must carry the app's SiteID as a quoted string.
		String js = page.call("{\"action\":18,\"value\":{\"callback\":\"gotData\"}}");
		assertTrue(js, js.startsWith("javascript:gotData({\"retVal\":{"));
		assertTrue(js, js.contains("\"SiteID\":\"" + SlitteApp.getSiteID() + "\""));
	}

	@Test
	public void appCacheGivesBackWhatThePageStored() {
		// Stores the object under basket with accessMode 0 and reads it back. An unknown key
		// answers with an empty object.
		page.call("{\"action\":73,\"value\":{\"key\":\"basket\",\"object\":{\"items\":3},\"accessMode\":0}}");
		String js = page.call("{\"action\":74,\"value\":{\"callback\":\"gotCache\",\"key\":\"basket\",\"accessMode\":0}}");
		assertTrue(js, js.startsWith("javascript:gotCache({\"retVal\":{\"object\":{\"items\":3"));
		js = page.call("{\"action\":74,\"value\":{\"callback\":\"gotNothing\",\"key\":\"other\"}}");
		assertEquals("javascript:gotNothing({})", js);
	}

	@Test
	public void saveEventOpensTheCalendarWithTheEventInMilliseconds() {
		// Times are sent in seconds and reach the calendar intent in milliseconds: 1700003600 ×
		// 1000 = 1700003600000.
		page.call("{\"action\":29,\"value\":{\"name\":\"Fest\",\"location\":\"Hall\",\"description\":\"Music\",\"startTime\":1700000000,\"endTime\":1700003600}}");
		Intent intent = shadowOf(page.controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, intent.getAction());
		assertEquals("Fest", intent.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Hall", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		assertEquals(1700003600000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
	}

	@Test
	public void badgeIsBroadcastForTheLauncherIcon() {
		// Each call broadcasts a badge count; a count of 0 is broadcast too instead of being
		// skipped.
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
		// Two share-capable apps are registered. The answer lists both packages in the order they
		// were added.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, resolveInfo("com.whatsapp"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, resolveInfo("org.example.notes"));
		String js = page.call("{\"action\":79,\"value\":{\"callback\":\"gotApps\"}}");
		assertEquals("javascript:gotApps({\"retVal\":{\"availableAndroidApps\":[\"com.whatsapp\",\"org.example.notes\"],\"availableSharingApps\":[1]}})", js);
	}

	@Test
	public void shareContentOpensTheSystemChooserWithTheText() {
		// The chooser wraps the shared intent, which carries the text as EXTRA_TEXT and the title
		// as EXTRA_SUBJECT.
		page.call("{\"action\":80,\"value\":{\"title\":\"Look\",\"text\":\"https://site.example/x\"}}");
		Intent chooser = shadowOf(page.controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://site.example/x", shared.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Look", shared.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void updateTappAsksTheDataServiceForThatTapp() {
		// Action 107 only starts SlitteDataService with EXTRA_TAPP_ID 1002; the service itself is
		// not run here.
		page.call("{\"action\":107,\"value\":{\"tappId\":1002}}");
		Intent service = nextStartedDataService(SlitteDataService.EXTRA_TAPP_ID);
		assertEquals(SlitteDataService.class.getName(), service.getComponent().getClassName());
		assertEquals(1002, service.getIntExtra(SlitteDataService.EXTRA_TAPP_ID, -1));
	}

	@Test
	public void appSettingSwitchesBackgroundPlayAndAMissingValueAnswersTheErrorListener() {
		// The value arrives as the string "1" and is stored as true.
		page.call("{\"action\":25,\"value\":{\"key\":\"PREF_AUDIO_PLAY_IN_BACKGROUND\",\"value\":\"1\"}}");
		assertTrue(Preferences.getPreference(app, "PREF_AUDIO_PLAY_IN_BACKGROUND", false));

		// Once an error listener is named, a call missing its value field is answered through it
		// with the action, MISSING_VARIABLE and a message.
		page.listenForErrors("onCallError");
		String js = page.call("{\"action\":25,\"value\":{\"key\":\"PREF_AUDIO_PLAY_IN_BACKGROUND\"}}");
		assertEquals("javascript:onCallError({\"retVal\":{\"action\":25,\"errorCode\":\"MISSING_VARIABLE\",\"message\":\"Field(s) value missing\"}})", js);
	}

	@Test
	public void uploadImageSendsThePickedPictureAndAnswersItsAddress() throws Exception {
		SiteDataStandIn siteData = startSiteData();
		// The permissions are granted before the call; after it the test expects a chooser started
		// for a result.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		page.call("{\"action\":21,\"value\":{\"callback\":\"uploaded\"}}");
		Activity activity = page.controller.get();
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		byte[] picture = {(byte) 0xFF, (byte) 0xD8, 7, 7, 7, (byte) 0xFF, (byte) 0xD9};
		// The result carries a file URI for the picked bytes, written into the cache directory.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("picked.jpg", picture))));

		String js = page.awaitJs("javascript:uploaded");
		String head = "javascript:uploaded({\"retVal\":{\"url\":\"";
		assertTrue(js, js.startsWith(head) && js.endsWith("\"}})"));
		String url = js.substring(head.length(), js.length() - 4);
		// Uploads are keyed by URL path, so the stored bytes must equal the picked ones.
		assertArrayEquals(picture, siteData.uploads.get(new URL(url).getPath()).data);
	}

	@Test
	public void fileUploadSendsThePickedFileToThePagesServer() throws Exception {
		SiteDataStandIn siteData = startSiteData();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		page.call("{\"action\":110,\"value\":{\"callback\":\"sent\",\"serverUrl\":\"https://api-main.example/BarForceWCF/BarForceService.svc/UploadFile\",\"mimeType\":0}}");
		Activity activity = page.controller.get();
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("application/*|text/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		byte[] text = "list of guests".getBytes("UTF-8");
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("guests.txt", text))));

		String js = page.awaitJs("javascript:sent");
		assertTrue(js, js.startsWith("javascript:sent({\"retVal\":{\"response\":"));
		// Exactly one upload must reach the server, with the file's bytes.
		assertEquals(1, siteData.uploads.size());
		assertArrayEquals(text, siteData.uploads.values().iterator().next().data);
	}

	@Test
	public void idAreaLoadsThatAreasContentFromTheSite() throws Exception {
		SiteApiStandIn siteApi = new SiteApiStandIn();
		// setAreas takes the area list and its content list; both describe id 7.
		siteApi.site(app.getResources().getInteger(R.integer.locationid)).setAreas("[{\"id\":7,\"icon\":\"fa-star\"}]", "[{\"id\":7,\"text\":\"3 new\",\"visible\":true}]");
		server = new StandInServer().register("api-main.example", siteApi).register("api-alt.example", siteApi);
		server.start();
		// the app knows its ID areas, not yet their content
		new SlitteDataConnector().getChaynsIDArea();
		// Loading the ID areas leaves the area content list empty.
		assertTrue(UserManager.getINSTANCE().getChaynsIDAreaDatas().isEmpty());

		// Action 92 only starts the data service with the area id. Robolectric records the start,
		// so the test runs the service itself.
		page.call("{\"action\":92,\"value\":{\"id\":7}}");
		Intent start = nextStartedDataService(SlitteDataService.EXTRA_CHAYNS_AREA_ID);
		assertEquals(7, start.getIntExtra(SlitteDataService.EXTRA_CHAYNS_AREA_ID, 0));
		Robolectric.buildService(SlitteDataService.class, start).create().startCommand(0, 1);
		// The content arrives after startCommand returns, so the test polls every 20 ms for up to
		// 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (UserManager.getINSTANCE().getChaynsIDAreaDatas().isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals("3 new", UserManager.getINSTANCE().getChaynsIDAreaDatas().get(0).getData().getText());
	}

	@Test
	public void refreshDataOfTheTappsLoadsTheSitesTappList() throws Exception {
		SiteApiStandIn siteApi = new SiteApiStandIn();
		siteApi.site(app.getResources().getInteger(R.integer.locationid)).setTapps("[{\"id\":30,\"type\":4,\"sortId\":1,\"internalName\":\"Shop\",\"showName\":\"Shop\",\"url\":\"https://site.example/shop\"}]");
		server = new StandInServer().register("api-main.example", siteApi).register("api-alt.example", siteApi);
		server.start();
		assertNull(TabManager.getINSTANCE().getTapp(30));

		// Type 7 reaches the service as the ordinal of Globals.eDataTypes.Tabs.
		page.call("{\"action\":32,\"value\":{\"type\":7}}");
		Intent start = nextStartedDataService(SlitteDataService.SLITTE_DATA_TYPE);
		assertEquals(Globals.eDataTypes.Tabs.ordinal(), start.getIntExtra(SlitteDataService.SLITTE_DATA_TYPE, -1));
		Robolectric.buildService(SlitteDataService.class, start).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 10000;
		// The poll runs until tapp 30 appears or 10 seconds pass.
		while (TabManager.getINSTANCE().getTapp(30) == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals("Shop", TabManager.getINSTANCE().getTapp(30).getName());
	}

	@Test
	public void refreshAccountLoadsTheLoggedInPersonsOwnAccount() throws Exception {
		LoginStandIn login = new LoginStandIn();
		// The account's person id P-1 is what the account server is later keyed by.
		LoginStandIn.Account anna = login.addAccount(new LoginStandIn.Account("anna", "Secret1", "Anna", "Berg", "P-1", 4711, false));
		AccountStandIn accounts = new AccountStandIn();
		server = new StandInServer().register(LoginStandIn.HOST, login).register("sub31.backend.example", accounts);
		server.start();
		try {
			// The session is opened with a token issued for that account and the app's location.
			LoginManager.getInstance().openTobitSession(login.issue(anna, app.getResources().getInteger(R.integer.locationid)), "anna", "Secret1");
			// the login ends with the person's name saved; the account server had no account for her yet
			Waits.until("the login", () -> "Anna Berg".equals(Preferences.getPreference(app, "PREF_SAVED_USER_NAME", null)));
			assertNull(AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE));

			// The account server now has an account for P-1. Action 57 must have loaded it into
			// AccountManager and the preference by the time call returns.
			accounts.putAccount(null, "P-1", "{\"PersonID\":\"P-1\"}");
			page.call("{\"action\":57,\"value\":{}}");
			assertEquals("P-1", AccountManager.getInstance().getAccount(AccountManager.ACCOUNT_TYPE.PRIVATE).getPersonId());
			assertEquals("P-1", Preferences.getPreference(app, "PREF_ACCOUNT_PRIVATE_PERSONID", null));
		} finally {
			// The session is cleared even on failure, so a later test does not start logged in.
			LoginManager.getInstance().clearTobitSession();
		}
	}

	/** The data service start the page's call made, past the ones the app made while starting. */
	private Intent nextStartedDataService(String extra) {
		Intent start;
		// Drains recorded service starts, discarding those without the wanted extra. It returns
		// null if none has it.
		while ((start = shadowOf(app).getNextStartedService()) != null && !start.hasExtra(extra)) {
		}
		return start;
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Creates the location record for the app's locationid and serves it on both API hosts.
	 */
	private SiteDataStandIn startSiteData() throws Exception {
		SiteDataStandIn siteData = new SiteDataStandIn();
		siteData.location(app.getResources().getInteger(R.integer.locationid));
		server = new StandInServer().register("api-main.example", siteData).register("api-alt.example", siteData);
		server.start();
		return siteData;
	}

	/**
	 * Writes the bytes into the app's cache directory under the given name, replacing any earlier
	 * content.
	 */
	private static File file(String name, byte[] content) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), content);
		return file;
	}

	/**
	 * Only packageName and an activity name are set, which is all the share query and its answer
	 * use.
	 */
	private static ResolveInfo resolveInfo(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Share";
		return info;
	}

	/**
	 * Expects at least one broadcast; an empty list throws IndexOutOfBoundsException.
	 */
	private static Intent last(java.util.List<Intent> intents) {
		return intents.get(intents.size() - 1);
	}
}
