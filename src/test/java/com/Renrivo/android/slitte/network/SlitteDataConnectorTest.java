/*
 * Runs SlitteDataConnector against the site API and site data that StandIns serves. setUp first
 * clears the INSTANCE fields of SettingsManager, TabManager and DBNewsManager by reflection so
 * values from an earlier test can't be read back, then fills the server records before starting
 * it. Each test calls connector methods and checks two sides. On the app side it reads the
 * singletons, preferences and the news database. On the server side it reads m_site, m_location
 * and m_data. The last test stops the servers partway through to check what the connector still
 * offers from what it stored.
 */
package com.Renrivo.android.slitte.network;

import static org.junit.Assert.*;

import android.content.Context;

import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.standin.SiteApiStandIn;
import com.Renrivo.android.standin.SiteDataStandIn;
import com.Renrivo.android.standin.StandIns;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Loads the site through SlitteDataConnector against the site API and site data stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SlitteDataConnectorTest
{
	/**
	 * News and Info are served from setUp on. Shop is swapped in for Info in the first test, so a
	 * reload must drop id 20 and add id 30.
	 */
	private static final String TAPP_NEWS = "{\"id\":1,\"type\":3,\"sortId\":1,\"internalName\":\"News\",\"showName\":\"News\"}";
	private static final String TAPP_INFO = "{\"id\":20,\"type\":4,\"sortId\":2,\"internalName\":\"Info\",\"showName\":\"Info\",\"url\":\"https://site.example/info\"}";
	private static final String TAPP_SHOP = "{\"id\":30,\"type\":4,\"sortId\":3,\"internalName\":\"Shop\",\"showName\":\"Shop\",\"url\":\"https://site.example/shop\"}";

	/**
	 * The server holder, started in setUp and stopped in tearDown.
	 * fallsBackToWhatItStoredWhenTheServerIsDown also stops it partway through.
	 */
	private StandIns m_standIns;
	/**
	 * Server-side record for the app's location. Tests change its tapp list and read the push
	 * settings and device tokens the connector saved into it.
	 */
	private SiteApiStandIn.Site m_site;
	/**
	 * Holds the news entries and check-ins on the data side; tests fill it before a call and
	 * inspect it afterwards.
	 */
	private SiteDataStandIn.Location m_location;
	private SiteDataStandIn m_data;
	private Context m_context;

	@Before
	public void setUp() throws Exception
	{
		m_context = RuntimeEnvironment.getApplication();
		// Each manager's singleton is nulled so the next getINSTANCE call in a test cannot return
		// state left by another test.
		for(Class<?> c : new Class<?>[]{SettingsManager.class, TabManager.class, DBNewsManager.class})
		{
			setStatic(c, "INSTANCE", null);
		}
		// Both records are keyed by the app's own locationid resource value, the same one the
		// other test files use for their server records.
		int locationId = m_context.getResources().getInteger(R.integer.locationid);
		m_standIns = new StandIns();
		m_data = m_standIns.siteData;
		m_site = m_standIns.siteApi.site(locationId);
		m_location = m_data.location(locationId);
		// The domain is checked against SettingsManager, the logo URL must reach the logo
		// preference, and push type id 5 is later read back from devicePushSettings.
		m_site.setLocationSettings("{\"domain\":\"stand-in.example\",\"logoImage\":{\"url\":\"https://site.example/logo.png\",\"timestamp\":7},\"pushTypes\":[{\"id\":5}]}");
		m_site.setTapps("[" + TAPP_NEWS + "," + TAPP_INFO + "]");
		// Started only after the records are filled, so the first request already sees them.
		m_standIns.start();
	}

	@After
	public void tearDown()
	{
		m_standIns.stop();
	}

	@Test
	public void loadsSettingsAndTappsAndSeesAChangedTappList()
	{
		SlitteDataConnector connector = new SlitteDataConnector();
		// getLocationSettings returns true on success and leaves the domain in SettingsManager and
		// the logo data in the PREF_ACTIONBAR_LOGO_IMAGE_DATA preference.
		assertTrue(connector.getLocationSettings());
		assertEquals("stand-in.example", SettingsManager.getINSTANCE().getDomain());
		assertTrue(Preferences.getPreference(m_context, "PREF_ACTIONBAR_LOGO_IMAGE_DATA", "").contains("https://site.example/logo.png"));

		assertTrue(connector.getTapps());
		assertNotNull(TabManager.getINSTANCE().getTapp(20));
		// Shop is not on the server yet, so id 30 must be unknown.
		assertNull(TabManager.getINSTANCE().getTapp(30));

		// The same connector reloads after the server's list changes. Info (20) must disappear, so
		// the new list replaces the old one instead of being merged into it.
		m_site.setTapps("[" + TAPP_NEWS + "," + TAPP_SHOP + "]");
		assertTrue(connector.getTapps());
		assertNull(TabManager.getINSTANCE().getTapp(20));
		assertEquals("Shop", TabManager.getINSTANCE().getTapp(30).getName());
	}

	@Test
	public void fillsTheNewsListAndDeletesAnEntryOnTheServer()
	{
		// Both entries are filed under the tapp name News. getNews("News", 0, 10) then returns 2
		// once the ticker data is loaded.
		m_location.putNews("{\"ID\":11,\"TappName\":\"News\",\"Type\":50,\"Name\":\"First\"}");
		m_location.putNews("{\"ID\":12,\"TappName\":\"News\",\"Type\":50,\"Name\":\"Second\"}");
		SlitteDataConnector connector = new SlitteDataConnector();
		// Tapps are loaded before the ticker data.
		assertTrue(connector.getTapps());
		assertTrue(connector.getSlitteData(Globals.eDataTypes.Ticker));
		assertEquals(2, DBNewsManager.getInstance().getNews("News", 0, 10).size());

		// A delete must remove entry 11 on the server, where the key is a Long, and locally,
		// leaving 1 row. Repeating it for the same id returns false.
		assertTrue(connector.deleteTickerEntry(11));
		assertFalse(m_location.news.containsKey(11L));
		assertEquals(1, DBNewsManager.getInstance().getNews("News", 0, 10).size());
		assertFalse(connector.deleteTickerEntry(11));
	}

	@Test
	public void checksInAndShowsTheSitesMessage()
	{
		m_location.checkInMessage = "Welcome";
		ResponseStatus status = new SlitteDataConnector().checkInUser();
		// The answer carries status code 8 and the location's checkInMessage, and the server
		// records exactly one check-in.
		assertEquals(8, status.getStatusCode());
		assertEquals("Welcome", status.getStatusMessage());
		assertEquals(1, m_location.checkIns.size());
	}

	@Test
	public void uploadsAPictureAndPostsItsUrl() throws Exception
	{
		// A one-element array lets the anonymous subscriber hand the URL back to the test.
		final String[] url = new String[1];
		Object subscriber = new Object()
		{
			@Subscribe
			public void onPicture(OnChoosePictureEvent _event)
			{
				url[0] = _event.getURL();
			}
		};
		File picture = File.createTempFile("picture", ".jpg");
		// These bytes are written to the temp file and compared with what the server stored.
		byte[] bytes = new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
		Files.write(picture.toPath(), bytes);
		// Registered before the send and unregistered in finally, so a failing upload never leaves
		// the subscriber on the shared bus. url[0] is read right after the call, so the event must
		// arrive before sendTakenPicture returns.
		EventBus.getInstance().register(subscriber);
		try
		{
			new SlitteDataConnector().sendTakenPicture(picture.getAbsolutePath(), null);
		}
		finally
		{
			EventBus.getInstance().unregister(subscriber);
		}
		assertNotNull(url[0]);
		// Uploads are keyed by the path of the posted URL.
		assertArrayEquals(bytes, m_data.uploads.get(new URL(url[0]).getPath()).data);
	}

	@Test
	public void savesPushSettingsAndTheDeviceToken()
	{
		SlitteDataConnector connector = new SlitteDataConnector();
		assertTrue(connector.getLocationSettings());
		// This relies on getLocationSettings having run first, since that supplied pushTypes. The
		// server keeps settings per device, and the test reads the first device's first entry, id
		// 5.
		assertTrue(connector.savePushSettings());
		assertTrue(SettingsManager.getINSTANCE().isPushSaved());
		assertEquals(5, m_site.devicePushSettings.values().iterator().next().get(0).getAsJsonObject().get("id").getAsInt());

		// saveDeviceToken sends the value stored under C2DMRegistrationID.
		Preferences.setPreference(m_context, "C2DMRegistrationID", "token-42");
		assertTrue(connector.saveDeviceToken());
		assertTrue(m_site.deviceTokens.containsValue("token-42"));
	}

	@Test
	public void fallsBackToWhatItStoredWhenTheServerIsDown() throws Exception
	{
		SlitteDataConnector connector = new SlitteDataConnector();
		assertTrue(connector.getLocationSettings());
		assertTrue(connector.getTapps());
		// With the servers down and both singletons nulled, values can only come from what the
		// connector stored earlier. Both loads return false, yet the domain and tapp 20 still read
		// back.
		m_standIns.stop();
		setStatic(SettingsManager.class, "INSTANCE", null);
		setStatic(TabManager.class, "INSTANCE", null);

		assertFalse(connector.getLocationSettings());
		assertFalse(connector.getTapps());
		assertEquals("stand-in.example", SettingsManager.getINSTANCE().getDomain());
		assertEquals("Info", TabManager.getINSTANCE().getTapp(20).getName());
	}

	/**
	 * Writes a possibly private static field. A missing field name throws NoSuchFieldException,
	 * which fails the test.
	 */
	private static void setStatic(Class<?> _class, String _field, Object _value) throws Exception
	{
		Field f = _class.getDeclaredField(_field);
		f.setAccessible(true);
		f.set(null, _value);
	}
}
