package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.database.manager.DBGeneralManager;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.database.manager.DBTapp2UacGroupsManager;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.ResourceManager;
import com.Renrivo.android.slitte.manager.TabManager;

import com.Renrivo.android.standin.SiteApiStandIn;
import com.Renrivo.android.standin.SiteDataStandIn;
import com.Renrivo.android.standin.StandInServer;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: brings the stand-in servers up with the bundled site (locationsettingsv4, taborder4),
 * starts the launcher activity from its launcher intent, follows the activities it starts, saves a
 * PNG of each screen under target/screens/ and prints the screens reached and the drawer's tapps.
 * Run it alone with: mvn -B -o test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	static StandInServer server;
	static SiteApiStandIn siteApi;
	static SiteDataStandIn siteData;

	/** Starts the stand-in servers with the bundled site data. */
	static void startServers() throws Exception
	{
		Context c = RuntimeEnvironment.getApplication();
		int locationId = c.getResources().getInteger(R.integer.locationid);
		siteApi = new SiteApiStandIn();
		siteApi.site(locationId)
				.setLocationSettings(new JsonParser().parse(c.getString(R.string.locationsettingsv4)).getAsJsonObject().get("data").toString())
				.setTapps(new JsonParser().parse(c.getString(R.string.taborder4)).getAsJsonObject().get("data").toString());
		siteData = new SiteDataStandIn();
		siteData.location(locationId);
		server = new StandInServer().register("api-main.example", siteApi).register("api-main.example", siteData)
				.register("api-alt.example", siteData);
		server.start();
	}

	/** the activities the run started; closed when the run ends, as the device would on leaving the app */
	static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

	static <T extends Activity> T start(Class<T> type, Intent intent)
	{
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		activities.add(controller);
		return controller.get();
	}

	static void stopServers()
	{
		for(int i = activities.size() - 1; i >= 0; i--)
		{
			if(!activities.get(i).get().isDestroyed())
			{
				activities.get(i).pause().stop().destroy();
			}
		}
		activities.clear();
		for(ServiceController<? extends Service> service : services.values())
		{
			service.destroy();
		}
		ShadowLooper.idleMainLooper();
		services.clear();
		// the next run starts as a new process would: the singletons that the app itself drops
		// when it starts anew (SlittePreferenceFragment's reset) are dropped here too
		AppCacheManager.getINSTANCE().clearInstance();
		DBAlbumsManager.getInstance().clearInstance();
		DBGeneralManager.getInstance().clearInstance();
		DBNewsManager.getInstance().clearInstance();
		TabManager.getINSTANCE().clearInstance();
		DBTapp2UacGroupsManager.getInstance().clearInstance();
		DBBeaconManager.getInstance().clearInstance();
		DBBeaconHistoryManager.getInstance().clearInstance();
		SQLDatabaseNew.getInstance().clearInstance();
		BaseNavigationManager.getINSTANCE().clearINSTANCE();
		ResourceManager.getINSTANCE().clearINSTANCE();
		ColorManager.clearInstance();
		SlitteApp.setAppFromBackground(false);
		if(server != null)
		{
			server.stop();
			server = null;
		}
	}

	/** the app's services that the host runs, by class name, as a device keeps one instance of each */
	static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	/** Does the device's part for services: creates each started service of the app once and hands it each start intent. */
	@SuppressWarnings("unchecked")
	static void runStartedServices() throws Exception
	{
		Intent start;
		while((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
		{
			if(start.getComponent() == null || !start.getComponent().getClassName().startsWith("com.Renrivo."))
			{
				continue;
			}
			String name = start.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if(service == null)
			{
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), start).create();
				services.put(name, service);
			}
			service.withIntent(start).startCommand(0, services.size());
		}
	}

	/** Runs the main looper, the app's started services and real threads until the condition holds or the time is up. */
	static boolean idleUntil(java.util.concurrent.Callable<Boolean> done, long timeoutMs) throws Exception
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while(System.currentTimeMillis() < end)
		{
			runStartedServices();
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if(done.call())
			{
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Draws the window as a frame of the device would, at the clock's time (which view animations read as drawing time). */
	static void draw(View decor, Bitmap b)
	{
		Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
		if(attachInfo != null)
		{
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
		}
		decor.draw(new Canvas(b));
	}

	private static void clearDisappearing(View v)
	{
		if(v instanceof ViewGroup)
		{
			((ViewGroup) v).clearDisappearingChildren();
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				clearDisappearing(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** Draws the activity's window into target/screens/name.png and returns the file. */
	static File shoot(Activity a, String name) throws Exception
	{
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		// view animations (fragment fades) advance only as the window is drawn: draw along the clock until they end
		for(int i = 0; i < 12; i++)
		{
			draw(v, b);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		// a removed fragment view whose fade was cleared before any frame drew it stays behind on
		// this host, where a device would have run the fade to its end: drop it as that end would
		clearDisappearing(v);
		draw(v, b);
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		try(FileOutputStream o = new FileOutputStream(f))
		{
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}

	/** Starts the splash from the given intent and follows it to the main activity it hands over to. */
	static SlitteActivity startApp(Intent launch, List<String> reached) throws Exception
	{
		final ActivityController<SlitteSplashScreenActivity> splash = Robolectric.buildActivity(SlitteSplashScreenActivity.class, launch).setup();
		activities.add(splash);
		final Intent[] next = new Intent[1];
		if(reached != null)
		{
			idleUntil(() -> false, 300);
			shoot(splash.get(), "1-splash");
			reached.add("SlitteSplashScreenActivity");
		}
		boolean handedOver = idleUntil(() -> {
			// drawing the window runs the splash animation along the clock
			draw(splash.get().getWindow().getDecorView(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
			next[0] = shadowOf(splash.get()).getNextStartedActivity();
			return next[0] != null;
		}, 20000);
		assertTrue("the splash hands over", handedOver);
		assertEquals(SlitteActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue("the splash finishes", splash.get().isFinishing());
		SlitteActivity main = start(SlitteActivity.class, next[0]);
		idleUntil(() -> false, 1500);
		if(reached != null)
		{
			shoot(main, "2-main");
			reached.add("SlitteActivity");
		}
		return main;
	}

	static Intent launcherIntent()
	{
		Context c = RuntimeEnvironment.getApplication();
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setClass(c, SlitteSplashScreenActivity.class);
		return i;
	}

	@Before
	public void setUp() throws Exception
	{
		startServers();
	}

	@After
	public void tearDown()
	{
		stopServers();
	}

	/** The drawer's tapps as "group: tapp, tapp" lines. */
	static List<String> drawerTapps(Activity main)
	{
		ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(R.id.left_drawer)).getExpandableListAdapter();
		List<String> tapps = new ArrayList<>();
		for(int g = 0; g < adapter.getGroupCount(); g++)
		{
			for(int c = 0; c < adapter.getChildrenCount(g); c++)
			{
				Tab tab = (Tab) adapter.getChild(g, c);
				tapps.add(tab.getTappID() + " " + tab.getText());
			}
		}
		return tapps;
	}

	@Test
	public void start() throws Exception
	{
		List<String> reached = new ArrayList<>();
		SlitteActivity main = startApp(launcherIntent(), reached);
		assertNotNull(main);

		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		drawer.openDrawer(Gravity.START);
		idleUntil(() -> false, 800);
		shoot(main, "3-drawer");
		reached.add("SlitteActivity (drawer open)");

		List<String> tapps = drawerTapps(main);
		System.out.println("Screens reached: " + reached);
		System.out.println("Tapps in the drawer: " + tapps);
		assertEquals(java.util.Arrays.asList("1001 Home", "1002 News", "2 Photos"), tapps);
	}
}
