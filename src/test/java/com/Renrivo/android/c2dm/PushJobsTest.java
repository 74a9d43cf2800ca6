/*
 * Drives push handling under Robolectric. setUp registers the app's C2DM broadcast receiver by
 * hand; each test sends a REGISTRATION or RECEIVE broadcast, runs the C2DMReceiver service the
 * receiver starts, and checks preferences, the posted notification, badge broadcasts, the stored
 * messages, the splash screen or the main activity. Tests that need the site API start local
 * servers registered for the API host names. waitFor polls the main looper for up to ten seconds
 * and collects any other started services into m_started, which later assertions read. tearDown
 * stops the main activity and the servers so the next test starts clean.
 */
package com.Renrivo.android.c2dm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.preference.PreferenceManager;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver.eC2DMRegStati;
import com.Renrivo.android.C2DMLibrary.C2DMBroadcastReceiver;
import com.Renrivo.android.C2DMLibrary.C2DMessaging;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.json.push.JsonPushBaseModel;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.standin.SiteApiStandIn;
import com.Renrivo.android.standin.SiteDataStandIn;
import com.Renrivo.android.standin.StandInServer;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Push messages through the app's C2DM receivers and services. The push service is a host the
 * machine lacks: its part is the REGISTRATION / RECEIVE broadcast each test sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest
{
	/** The app as the device hosts it: no advertising-id service to bind (the Facebook SDK asks for one). */
	private static final String BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
	/**
	 * Action of the app-internal broadcast whose requestcode extra the registration test reads.
	 */
	private static final String APP_INPUT_ACTION = "com.Renrivo.android.slitte.broadcast_input_intent";

	private Application m_app;
	private StandInServer m_server;
	/**
	 * Services started besides C2DMReceiver, gathered by fromPushService and waitFor.
	 */
	private final List<Intent> m_started = new ArrayList<>();
	/**
	 * Set only by startMainOnAlbums, so tearDown can take the activity down.
	 */
	private ActivityController<SlitteActivity> m_main;

	@Before
	public void setUp()
	{
		m_app = RuntimeEnvironment.getApplication();
		// held by the push service, which the manifest asks of whoever sends to the C2DM receiver
		shadowOf(m_app).grantPermissions("com.google.android.c2dm.permission.SEND");
		// The host registers the C2DM receiver as the manifest declares it (Robolectric does not
		// register manifest receivers when it reads the manifest from the resource package).
		for(String action : new String[]{"com.google.android.c2dm.intent.RECEIVE", "com.google.android.c2dm.intent.REGISTRATION"})
		{
			IntentFilter filter = new IntentFilter(action);
			// The receiver matches only broadcasts carrying the package category, which
			// fromPushService adds.
			filter.addCategory(m_app.getPackageName());
			// Only senders holding the SEND permission granted above reach the receiver.
			m_app.registerReceiver(new C2DMBroadcastReceiver(), filter, "com.google.android.c2dm.permission.SEND", null, Context.RECEIVER_EXPORTED);
		}
		// Each test starts with the app counted as in the background.
		SlitteApp.setIsActivityInForground(false);
	}

	@After
	public void tearDown()
	{
		if(m_main != null)
		{
			// leaves the app's event buses, which outlive a test
			m_main.pause().stop().destroy();
		}
		SlitteApp.setIsActivityInForground(false);
		if(m_server != null)
		{
			m_server.stop();
		}
	}

	/** The push service's broadcast to the app; runs the receiver service it starts, as the device would. */
	private void fromPushService(Intent _intent)
	{
		_intent.addCategory(m_app.getPackageName());
		// Idling the main looper delivers the broadcast to the receiver.
		m_app.sendOrderedBroadcast(_intent, null);
		ShadowLooper.idleMainLooper();
		Intent started;
		// Drains the started services up to the C2DMReceiver one, keeping the others; the
		// assertion fails if the queue empties first.
		while((started = shadowOf(m_app).getNextStartedService()) != null && !new ComponentName(m_app, C2DMReceiver.class).equals(started.getComponent()))
		{
			m_started.add(started);
		}
		assertNotNull("the C2DM receiver starts its service", started);
		// Runs the receiver service's work on the test thread.
		Robolectric.buildIntentService(C2DMReceiver.class, started).create().handleIntent();
	}

	private void push(String _strPayload)
	{
		fromPushService(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", _strPayload));
	}

	private boolean waitFor(Callable<Boolean> _done) throws Exception
	{
		// Each round idles 100 ms of looper time, collects started services, checks the condition,
		// then sleeps 20 ms of real time; false after ten seconds lets assertTrue report its
		// message.
		long end = System.currentTimeMillis() + 10000;
		while(System.currentTimeMillis() < end)
		{
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Intent started;
			while((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			{
				m_started.add(started);
			}
			if(_done.call())
			{
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	private Notification shown()
	{
		// The notification posted under id 6515, or null when none is shown.
		return shadowOf((NotificationManager) m_app.getSystemService(NotificationManager.class)).getNotification(6515);
	}

	private static String text(Notification _n)
	{
		// String.valueOf turns a missing text into the string null instead of throwing.
		return String.valueOf(_n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private Intent lastBroadcast(String _strAction)
	{
		// The last matching broadcast, or null if none was sent.
		Intent last = null;
		for(Intent i : shadowOf(m_app).getBroadcastIntents())
		{
			if(_strAction.equals(i.getAction()))
			{
				last = i;
			}
		}
		return last;
	}

	/** The host delivers a notification's broadcast to the receiver class it names. */
	private void fire(PendingIntent _pi) throws Exception
	{
		Intent intent = shadowOf(_pi).getSavedIntent();
		// The receiver class named by the intent is built by reflection and called directly, so it
		// needs a no-argument constructor.
		assertTrue(shadowOf(_pi).isBroadcastIntent());
		((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(m_app, intent);
	}

	/** The site API and site data stand-ins with the bundled site (settings, tapps Home, News, Albums). */
	private SiteApiStandIn.Site startSite() throws Exception
	{
		int locationId = m_app.getResources().getInteger(R.integer.locationid);
		SiteApiStandIn siteApi = new SiteApiStandIn();
		// Builds the site from the bundled settings and tapp order resources, taking each one's
		// data member.
		SiteApiStandIn.Site site = siteApi.site(locationId)
				.setLocationSettings(new JsonParser().parse(m_app.getString(R.string.locationsettingsv4)).getAsJsonObject().get("data").toString())
				.setTapps(new JsonParser().parse(m_app.getString(R.string.taborder4)).getAsJsonObject().get("data").toString());
		SiteDataStandIn siteData = new SiteDataStandIn();
		siteData.location(locationId);
		// The same site data handler answers on two host names.
		m_server = new StandInServer().register("api-main.example", siteApi).register("api-main.example", siteData).register("api-alt.example", siteData);
		m_server.start();
		return site;
	}

	@Test
	public void registersAndSavesTheDeviceTokenThenReadsDone() throws Exception
	{
		final SiteApiStandIn.Site site = startSite();

		// as SlitteActivity.usePush asks for it on a first start
		assertEquals(eC2DMRegStati.FIRST_START, StaticMethods.getC2DMStatusFromPrefs(m_app, eC2DMRegStati.FIRST_START));
		// Registering starts a REGISTER service call to the gsf package and marks registration as
		// in progress.
		C2DMessaging.registerDeviceForC2DM(m_app, "sender", PreferenceManager.getDefaultSharedPreferences(m_app));
		Intent register = shadowOf(m_app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals(eC2DMRegStati.C2DM_REG_IN_PROGRESS, StaticMethods.getC2DMStatusFromPrefs(m_app, eC2DMRegStati.FIRST_START));

		// Delivering the id saves it and tells the activity, through the app input broadcast, to
		// register it with the server.
		fromPushService(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-4711"));
		assertEquals("reg-4711", C2DMessaging.getRegistrationId(m_app));
		Intent toActivity = lastBroadcast(APP_INPUT_ACTION);
		assertEquals(Globals.eRequestCodes.PushRegistration.ordinal(), toActivity.getIntExtra("requestcode", -1));

		// SlitteActivity's receiver answers that broadcast with this service request
		Robolectric.buildIntentService(SlitteDataService.class,
				SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration)).create().handleIntent();
		// Sending the token runs asynchronously, so the test polls until the server holds it and
		// the status reads DONE.
		assertTrue("the site API has the token", waitFor(() -> site.deviceTokens.containsValue("reg-4711")
				&& StaticMethods.getC2DMStatusFromPrefs(m_app, eC2DMRegStati.FIRST_START) == eC2DMRegStati.DONE));
	}

	@Test
	public void aTokenTheServerDidNotTakeIsReportedAsFailed() throws Exception
	{
		// no site API is up: the registration is answered as failed, not as done once queued
		fromPushService(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-4711"));
		final List<com.Renrivo.android.slitte.events.OnUpdateCompleteEvent> done = new ArrayList<>();
		// An otto subscriber on the app's event bus collects the update events the service posts.
		Object listener = new Object()
		{
			@com.squareup.otto.Subscribe
			public void onDone(com.Renrivo.android.slitte.events.OnUpdateCompleteEvent _event)
			{
				done.add(_event);
			}
		};
		com.Renrivo.android.slitte.utils.events.EventBus.getInstance().register(listener);
		try
		{
			Robolectric.buildIntentService(SlitteDataService.class,
					SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration)).create().handleIntent();
		}
		finally
		{
			// Unregistering in finally keeps a failing service call from leaving the listener on
			// the shared bus.
			com.Renrivo.android.slitte.utils.events.EventBus.getInstance().unregister(listener);
		}
		assertEquals(1, done.size());
		assertFalse(done.get(0).isSuccess());
		// Exactly one failed event, and the status is set to try again.
		assertEquals(eC2DMRegStati.C2DM_REG_TRY_AGAIN, StaticMethods.getC2DMStatusFromPrefs(m_app, eC2DMRegStati.FIRST_START));
	}

	@Test
	public void aMessageInTheBackgroundIsNotifiedAndSetsTheBadge() throws Exception
	{
		// T carries the message type and tapp name; aps holds the alert, badge and sound.
		push("{\"T\":\"ShowTapp;Gallery\",\"aps\":{\"alert\":\"Party tonight\",\"badge\":3,\"sound\":\"a.caf\"}}");

		Notification n = shown();
		assertEquals("Party tonight", text(n));
		assertEquals(3, lastBroadcast(BADGE_ACTION).getIntExtra("badge_count", -1));
		assertEquals(1, C2DMMessageManager.getInstance().getAllNotifications().size());
		assertNull("one message, no paging", n.actions);

		// a tap opens the named tapp through the splash screen
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SlitteSplashScreenActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(SlitteSplashScreenActivity.SPLASH_INTENT_NOTIFICATION, tap.getAction());
		assertEquals("ShowTapp", tap.getStringExtra("type"));
		assertEquals("Gallery", tap.getStringExtra("tappname"));

		// a later message without a badge leaves it as it is
		int badgeBroadcasts = shadowOf(m_app).getBroadcastIntents().size();
		push("{\"T\":\"ShowTapp;Gallery\",\"aps\":{\"alert\":\"Doors open at 8\"}}");
		assertEquals("Doors open at 8", text(shown()));
		for(Intent i : shadowOf(m_app).getBroadcastIntents().subList(badgeBroadcasts, shadowOf(m_app).getBroadcastIntents().size()))
		{
			assertNotEquals(BADGE_ACTION, i.getAction());
		}

		// an intercom call shows too
		push("{\"T\":\"IntercomNoti\",\"aps\":{\"alert\":\"Someone at the door\",\"sound\":\"intercom.caf\"}}");
		assertEquals("Someone at the door", text(shown()));
	}

	@Test
	public void pagesThroughStoredMessagesAndSwipingClearsThem() throws Exception
	{
		push("{\"T\":\"ShowTapp;Gallery\",\"aps\":{\"alert\":\"First\"}}");
		push("{\"T\":\"ShowTapp;Gallery\",\"aps\":{\"alert\":\"Second\"}}");

		Notification n = shown();
		// The newest message shows, with previous and next actions.
		assertEquals("Second", text(n));
		assertEquals(2, n.actions.length);
		// Going back shows the first message; action 0 carries the previous caption.
		fire(n.actions[0].actionIntent);   // previous
		n = shown();
		assertEquals("First", text(n));
		assertEquals(m_app.getString(R.string.prev_captionbar_message), n.actions[0].title.toString());
		fire(n.actions[1].actionIntent);   // next
		assertEquals("Second", text(shown()));

		// Swiping the notification away empties the store.
		fire(shown().deleteIntent);
		assertTrue(C2DMMessageManager.getInstance().getAllNotifications().isEmpty());
	}

	@Test
	public void newsPushesWithinASecondAreAllStoredAndOneWithoutApsShowsNothing() throws Exception
	{
		push("{\"T\":\"1;42\",\"aps\":{\"alert\":\"A\"}}");
		push("{\"T\":\"1;43\",\"aps\":{\"alert\":\"B\"}}");

		// News pushes show after a delay, hence the polling.
		assertTrue("the delayed notification shows", waitFor(() -> shown() != null));
		assertEquals("B", text(shown()));
		List<JsonPushBaseModel> stored = C2DMMessageManager.getInstance().getAllNotifications();
		assertEquals("every message is stored", 2, stored.size());
		// Stored in arrival order.
		assertEquals("A", stored.get(0).getAps().getAlert());

		// a message without aps has nothing to show
		push("{\"T\":\"ShowTapp;Gallery\"}");
		// The notification still shows the previous message.
		assertEquals("B", text(shown()));
	}

	/** Finds a shown text in the activity's window. */
	private static boolean shows(View _v, String _strText)
	{
		// Matches only visible TextViews with exactly that text, searching child views depth
		// first.
		if(_v instanceof TextView && _strText.equals(String.valueOf(((TextView) _v).getText())) && _v.isShown())
		{
			return true;
		}
		if(_v instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup) _v).getChildCount(); i++)
			{
				if(shows(((ViewGroup) _v).getChildAt(i), _strText))
				{
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aTapOnTheNotificationOpensTheNamedTappThroughTheSplash() throws Exception
	{
		push("{\"T\":\"ShowTapp;Albums\",\"aps\":{\"alert\":\"New pictures\"}}");
		Intent tap = shadowOf(shown().contentIntent).getSavedIntent();

		// Creating the splash is enough to clear the notification and the stored messages.
		final SlitteSplashScreenActivity splash = Robolectric.buildActivity(SlitteSplashScreenActivity.class, tap).create().get();
		assertNull("the splash clears the stored messages", shown());
		assertTrue(C2DMMessageManager.getInstance().getAllNotifications().isEmpty());
		// One-slot array so the lambda can hand back the started intent.
		final Intent[] next = new Intent[1];
		assertTrue("the splash hands over", waitFor(() -> {
			// drawing the window runs the splash animation along the clock
			splash.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
			return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
		}));
		assertEquals(SlitteActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(SlitteSplashScreenActivity.SPLASH_INTENT_NOTIFICATION, next[0].getAction());
		assertEquals("Albums", next[0].getStringExtra("tappname"));
	}

	/** SlitteActivity as the splash starts it for a notification naming the Albums tapp. */
	private SlitteActivity startMainOnAlbums() throws Exception
	{
		// Carries the extras the splash screen hands over, as the test above checks.
		Intent fromSplash = new Intent(m_app, SlitteActivity.class).setAction(SlitteSplashScreenActivity.SPLASH_INTENT_NOTIFICATION)
				.putExtra("text", "New pictures").putExtra("type", "ShowTapp").putExtra("tappname", "Albums");
		// setup takes the activity through create, start and resume.
		m_main = Robolectric.buildActivity(SlitteActivity.class, fromSplash).setup();
		SlitteActivity main = m_main.get();
		assertTrue("the Albums tapp opens", waitFor(() -> BaseNavigationManager.getINSTANCE().getCurrentFragment() instanceof PhotosTapp));
		return main;
	}

	@Test
	public void theMainScreenOpensTheNotifiedTappAndInFrontAMessageShowsANoticeAndRefreshesTheNews() throws Exception
	{
		startSite();
		final SlitteActivity main = startMainOnAlbums();
		// The resumed main activity marks the app as in front.
		assertTrue(SlitteApp.isActivityInForground());
		push("{\"T\":\"1;41\"}");   // without aps: no message, handled
		push("{\"T\":\"1;42\",\"aps\":{\"alert\":\"New post\",\"badge\":2,\"sound\":\"a.caf\"}}");

		// In front, the message shows inside the activity's window rather than as a notification.
		assertTrue("the notice shows", waitFor(() -> shows(main.getWindow().getDecorView(), "New post")));
		assertTrue("the news are loaded again", waitFor(() -> {
			for(Intent i : m_started)
			{
				// A service request for the Ticker data type shows that the news are being
				// reloaded.
				if(i.getIntExtra(SlitteDataService.SLITTE_DATA_TYPE, -1) == Globals.eDataTypes.Ticker.ordinal())
				{
					return true;
				}
			}
			return false;
		}));
		assertNull("no notification in front", shown());
		assertTrue(C2DMMessageManager.getInstance().getAllNotifications().isEmpty());
		// The badge still updates to 2 while the app is in front.
		assertEquals(2, lastBroadcast(BADGE_ACTION).getIntExtra("badge_count", -1));
	}
}
