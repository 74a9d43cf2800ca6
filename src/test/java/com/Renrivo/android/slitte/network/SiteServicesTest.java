/*
 * Runs several site services against locally served endpoints that one StandIns object starts and
 * stops. Each service is started from the intent the app records and then handled synchronously
 * with Robolectric. nextStarted finds that intent by draining the application's queue of started
 * services. Two EventBus subscribers count user image and tapp list change events, which the tests
 * wait on with Waits.until. The location settings name a domain before the servers start.
 */
package com.Renrivo.android.slitte.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebResourceResponse;

import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.log.sdk.Builders;
import com.Renrivo.android.log.sdk.LoggingService;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.Waits;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TimeManager;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.network.events.OnUserImageChanged;
import com.Renrivo.android.slitte.service.ResourceService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.standin.FileStandIn;
import com.Renrivo.android.standin.LoginStandIn;
import com.Renrivo.android.standin.SiteApiStandIn;
import com.Renrivo.android.standin.StandIns;
import com.Renrivo.android.standin.VersionCheckStandIn;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The site's other jobs against the stand-ins: the logged-in user, the web view resources, the
 * remote log, the version check and the server time.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteServicesTest
{
	private StandIns m_standIns;
	private SiteApiStandIn.Site m_site;
	private Context m_context;
	private int m_locationId;
	private final AtomicInteger m_imageChanges = new AtomicInteger();
	private final AtomicInteger m_tabChanges = new AtomicInteger();

	@Before
	public void setUp() throws Exception
	{
		m_context = RuntimeEnvironment.getApplication();
		m_locationId = m_context.getResources().getInteger(R.integer.locationid);
		m_standIns = new StandIns();
		m_site = m_standIns.siteApi.site(m_locationId);
		m_site.setLocationSettings("{\"domain\":\"stand-in.example\"}");
		m_standIns.start();
		EventBus.getInstance().register(this);
	}

	@After
	public void tearDown()
	{
		EventBus.getInstance().unregister(this);
		m_standIns.stop();
	}

	@Subscribe
	public void onUserImage(OnUserImageChanged _event)
	{
		m_imageChanges.incrementAndGet();
	}

	@Subscribe
	public void onTabs(OnTabsChangedEvent _event)
	{
		m_tabChanges.incrementAndGet();
	}

	@Test
	public void loadsTheUserOfALoggedInSession() throws Exception
	{
		LoginStandIn.Account anna = m_standIns.login.addAccount(new LoginStandIn.Account("anna", "Secret1", "Anna", "Berg", "P-1", 4711, false));
		m_standIns.accounts.putAccount(null, "P-1", "{\"PersonID\":\"P-1\"}");
		// Opening the session starts a user data request and a tapp list refresh, which the next
		// two steps wait for.
		LoginManager.getInstance().openTobitSession(m_standIns.login.issue(anna, m_locationId), "anna", "Secret1");
		// the login asks the data service for the user
		Intent user = nextStarted(SlitteDataService.class, i -> i.getIntExtra(SlitteDataService.SLITTE_DATA_TYPE, -1) == Globals.eDataTypes.User.ordinal());
		Waits.until("the login's tapp list refresh", () -> m_tabChanges.get() == 1);
		m_tabChanges.set(0);
		// The user data is keyed by the session's current web token, so it is set only after the
		// login has issued one.
		m_site.setUser(LoginManager.getInstance().getWebToken(), "{\"uacGroups\":[{\"id\":22847,\"name\":\"Developers\"}],\"image\":{\"url\":\"https://site.example/anna.jpg\",\"timestamp\":3}}");

		// Handles the recorded user request on this thread; the image event and saved user follow
		// from it.
		Robolectric.buildIntentService(SlitteDataService.class, user).create().handleIntent();
		Waits.until("the user's image event", () -> m_imageChanges.get() == 1);
		assertTrue(Preferences.getPreference(m_context, "PREF_SAVED_USER", "").contains("https://site.example/anna.jpg"));
		assertEquals(Arrays.asList(22847), LoginManager.getInstance().getTobitSession().getEnabledUACGroupIDs());
		assertEquals(1, m_tabChanges.get());
	}

	@Test
	public void downloadsTheWebViewResourcesAndServesThemToTheWebView() throws Exception
	{
		byte[] css = "body{color:red}".getBytes(StandardCharsets.UTF_8);
		// The file's path and timestamp match the resource entry with id 4 below.
		m_standIns.files.files.put("/css/site.css", new FileStandIn.File(css, "text/css", 1700000000L));
		String url = "https://site.example/css/site.css";
		m_site.setResources("{\"resources\":[{\"id\":4,\"url\":\"" + url + "\",\"timestamp\":1700000000}]}");

		// the settings load starts the resource service
		Robolectric.buildIntentService(SlitteDataService.class, SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Settings)).create().handleIntent();
		// The settings load only records the ResourceService start, so that intent is found and
		// handled by hand.
		Intent start = nextStarted(ResourceService.class);
		Robolectric.buildIntentService(ResourceService.class, start).create().handleIntent();
		// Each resource is stored under resources/webview/ by its id, here 4.
		assertArrayEquals(css, Files.readAllBytes(Paths.get(FileManager.getAppPath(m_context) + "/resources/webview/4")));

		ChaynsWebView webView = new ChaynsWebView(Robolectric.buildActivity(TobitLoginActivity.class).create().get());
		Tab tab = new Tab();
		// Resource caching on the view's Tab is what lets the client serve stored files.
		tab.setResourceCaching(true);
		webView.setTag(tab);
		WebResourceResponse served = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, url);
		assertEquals("text/css", served.getMimeType());
		assertArrayEquals(css, readAll(served.getData()));
		// A URL with no stored resource gets null, which lets the web view load it from the
		// network.
		assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "https://site.example/css/other.css"));

		// later loads ask only for changes: none, a new resource, then an update whose file the
		// server does not have yet; the stored resource stays each time
		byte[] js = "var a=1;".getBytes(StandardCharsets.UTF_8);
		m_standIns.files.files.put("/js/site.js", new FileStandIn.File(js, "text/javascript", 1700000100L));
		for (String changes : new String[]{"", "{\"id\":5,\"url\":\"https://site.example/js/site.js\",\"timestamp\":1700000100}", "{\"id\":4,\"url\":\"" + url + "\",\"timestamp\":1700000200}"})
		{
			m_site.setResources("{\"resources\":[" + changes + "]}");
			// Each pass runs the resource service again with false and checks that the css file
			// with id 4 is still served unchanged.
			Robolectric.buildIntentService(ResourceService.class, ResourceService.Builder.build(false)).create().handleIntent();
			// The changes string is the failure message, so a failure names the pass.
			assertArrayEquals(changes, css, readAll(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, url).getData()));
		}
		// The new resource from the second pass is stored under its id 5.
		assertArrayEquals(js, Files.readAllBytes(Paths.get(FileManager.getAppPath(m_context) + "/resources/webview/5")));
	}

	@Test
	public void sendsTheLogToTheRemoteLog() throws Exception
	{
		// Internal logging is switched on so that the event is queued for the remote log.
		Preferences.setPreference(m_context, "PREF_INTERNAL_LOGGING", true);
		LoggingManager.getINSTANCE().log(new Builders.EventBuilder("WatchDog", "AutomaticReload - 77890"));
		// forceSend only starts the LoggingService; the next line finds that intent and handles
		// it.
		LoggingManager.getINSTANCE().forceSend();
		Robolectric.buildIntentService(LoggingService.class, nextStarted(LoggingService.class)).create().handleIntent();
		assertEquals(1, m_standIns.log.entries.size());
		assertTrue(m_standIns.log.entries.get(0).toString().contains("AutomaticReload - 77890"));
	}

	@Test
	public void versionCheckWarnsOfANewerVersionAndElseSaysOk() throws Exception
	{
		VersionCheckStandIn.Rule rule = new VersionCheckStandIn.Rule();
		// One above the app's version code, so the check must answer WARNING with the rule's
		// warning text.
		rule.recommendedVersion = StaticMethods.getVersionCode(m_context) + 1;
		// Rules are keyed by the two site ids joined with a dash.
		m_standIns.versionCheck.rules.put(m_context.getString(R.string.site_id1) + "-" + m_context.getString(R.string.site_id2), rule);
		// Holds the status and message of the callback, which the asserts read right after
		// checkVersion returns.
		final Object[] answer = new Object[2];
		ClientVersionChecker checker = new ClientVersionChecker((_status, _message) -> {
			answer[0] = _status;
			answer[1] = _message;
		});
		checker.checkVersion(m_context);
		assertEquals(ClientVersionChecker.eVersionCheckStati.WARNING, answer[0]);
		assertEquals(rule.warningText, answer[1]);

		// A recommended version of 0 is below any version code the app has, so the answer is OK
		// with no message.
		rule.recommendedVersion = 0;
		checker.checkVersion(m_context);
		assertEquals(ClientVersionChecker.eVersionCheckStati.OK, answer[0]);
		assertNull(answer[1]);
	}

	@Test
	public void utcTimeCarriesTheTimeServersOffset() throws Exception
	{
		// The time server runs one hour, 3,600,000 ms, ahead.
		m_standIns.time.offsetMillis = 3600 * 1000L;
		TimeManager.getInstance().getUTCTime();
		// The first call starts the time sync; the stored difference turning non-zero shows that
		// the sync finished.
		Waits.until("the server time difference", () -> Preferences.getPreference(m_context, "PREF_NTP_SERVERDIFF", 0L) != 0L);
		// The result is in seconds. For example, at a local time of 1,000,000 s it must be within
		// 2 of 1,003,600.
		assertEquals(System.currentTimeMillis() / 1000 + 3600, TimeManager.getInstance().getUTCTime(), 2);
	}

	private Intent nextStarted(Class<? extends Service> _service) throws Exception
	{
		return nextStarted(_service, i -> true);
	}

	private Intent nextStarted(Class<? extends Service> _service, Predicate<Intent> _match) throws Exception
	{
		final Intent[] found = new Intent[1];
		Waits.until(_service.getSimpleName() + " started", () -> {
			Intent i;
			// Each poll drains the queue. Intents for other services, or ones that fail the match,
			// are consumed and lost.
			while(found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			{
				if(_service.getName().equals(i.getComponent().getClassName()) && _match.test(i))
				{
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static byte[] readAll(InputStream _in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reads in 4096-byte chunks until read returns -1 at the end of the stream.
		while((n = _in.read(buf)) != -1)
		{
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
