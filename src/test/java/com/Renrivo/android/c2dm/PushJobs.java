package com.Renrivo.android.c2dm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.standin.SiteApiStandIn;
import com.Renrivo.android.standin.StandInServer;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Push messages through the app's C2DM receivers and services. The push service is a host the
 * machine lacks: its part is the REGISTRATION / RECEIVE broadcast each test sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushJobs.HostedApp.class)
public class PushJobs
{
	/** The app as the device hosts it: no advertising-id service to bind (the Facebook SDK asks for one). */
	public static class HostedApp extends SlitteApp
	{
		@Override
		public void onCreate()
		{
			shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
			super.onCreate();
		}
	}

	private static final String BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
	private static final String APP_INPUT_ACTION = "com.Renrivo.android.slitte.broadcast_input_intent";

	private Application m_app;
	private StandInServer m_server;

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
			filter.addCategory(m_app.getPackageName());
			m_app.registerReceiver(new C2DMBroadcastReceiver(), filter, "com.google.android.c2dm.permission.SEND", null, Context.RECEIVER_EXPORTED);
		}
		SlitteApp.setIsActivityInForground(false);
	}

	@After
	public void tearDown()
	{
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
		m_app.sendOrderedBroadcast(_intent, null);
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(m_app).getNextStartedService();
		assertNotNull("the C2DM receiver starts its service", started);
		assertEquals(C2DMReceiver.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(C2DMReceiver.class, started).create().handleIntent();
	}

	private void push(String _strPayload)
	{
		fromPushService(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", _strPayload));
	}

	private static boolean waitFor(Callable<Boolean> _done) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while(System.currentTimeMillis() < end)
		{
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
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
		return shadowOf((NotificationManager) m_app.getSystemService(NotificationManager.class)).getNotification(6515);
	}

	private static String text(Notification _n)
	{
		return String.valueOf(_n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private Intent lastBroadcast(String _strAction)
	{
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
		assertTrue(shadowOf(_pi).isBroadcastIntent());
		((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(m_app, intent);
	}

	@Test
	public void registersAndSavesTheDeviceTokenThenReadsDone() throws Exception
	{
		int locationId = m_app.getResources().getInteger(R.integer.locationid);
		SiteApiStandIn siteApi = new SiteApiStandIn();
		final SiteApiStandIn.Site site = siteApi.site(locationId);
		m_server = new StandInServer().register("api-main.example", siteApi);
		m_server.start();

		// as SlitteActivity.usePush asks for it on a first start
		assertEquals(eC2DMRegStati.FIRST_START, StaticMethods.getC2DMStatusFromPrefs(m_app, eC2DMRegStati.FIRST_START));
		C2DMessaging.registerDeviceForC2DM(m_app, "sender", PreferenceManager.getDefaultSharedPreferences(m_app));
		Intent register = shadowOf(m_app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals(eC2DMRegStati.C2DM_REG_IN_PROGRESS, StaticMethods.getC2DMStatusFromPrefs(m_app, eC2DMRegStati.FIRST_START));

		fromPushService(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-4711"));
		assertEquals("reg-4711", C2DMessaging.getRegistrationId(m_app));
		Intent toActivity = lastBroadcast(APP_INPUT_ACTION);
		assertEquals(Globals.eRequestCodes.PushRegistration.ordinal(), toActivity.getIntExtra("requestcode", -1));

		// SlitteActivity's receiver answers that broadcast with this service request
		Robolectric.buildIntentService(SlitteDataService.class,
				SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration)).create().handleIntent();
		assertTrue("the site API has the token", waitFor(() -> site.deviceTokens.containsValue("reg-4711")
				&& StaticMethods.getC2DMStatusFromPrefs(m_app, eC2DMRegStati.FIRST_START) == eC2DMRegStati.DONE));
	}

	@Test
	public void aMessageInTheBackgroundIsNotifiedAndSetsTheBadge() throws Exception
	{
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
	}

	@Test
	public void pagesThroughStoredMessagesAndSwipingClearsThem() throws Exception
	{
		push("{\"T\":\"ShowTapp;Gallery\",\"aps\":{\"alert\":\"First\"}}");
		push("{\"T\":\"ShowTapp;Gallery\",\"aps\":{\"alert\":\"Second\"}}");

		Notification n = shown();
		assertEquals("Second", text(n));
		assertEquals(2, n.actions.length);
		fire(n.actions[0].actionIntent);   // previous
		n = shown();
		assertEquals("First", text(n));
		assertEquals(m_app.getString(R.string.prev_captionbar_message), n.actions[0].title.toString());
		fire(n.actions[1].actionIntent);   // next
		assertEquals("Second", text(shown()));

		fire(shown().deleteIntent);
		assertTrue(C2DMMessageManager.getInstance().getAllNotifications().isEmpty());
	}

	@Test
	public void aMessageWithTheAppInFrontGoesToTheActivity() throws Exception
	{
		SlitteApp.setIsActivityInForground(true);
		push("{\"T\":\"1;42\",\"B\":\"Chat\",\"aps\":{\"alert\":\"New post\",\"badge\":2,\"sound\":\"a.caf\"}}");

		assertTrue("the app is told", waitFor(() -> lastBroadcast(APP_INPUT_ACTION) != null));
		Intent toActivity = lastBroadcast(APP_INPUT_ACTION);
		assertEquals(Globals.eRequestCodes.PushMessage.ordinal(), toActivity.getIntExtra("requestcode", -1));
		assertEquals("New post", toActivity.getStringExtra("message"));
		assertEquals("1;42", toActivity.getStringExtra("type"));
		assertEquals("Chat", toActivity.getStringExtra("ignoretapps"));
		assertNull("no notification in front", shown());
		assertTrue(C2DMMessageManager.getInstance().getAllNotifications().isEmpty());
		assertEquals(2, lastBroadcast(BADGE_ACTION).getIntExtra("badge_count", -1));
	}
}
