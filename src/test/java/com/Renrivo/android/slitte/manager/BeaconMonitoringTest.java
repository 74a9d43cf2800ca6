/*
 * Tests the beacon handling without running altbeacon's scanning service. Its bind is answered by
 * a Messenger that records each requested region in m_monitored. setUp serves location settings
 * and one stored beacon from a local server. It also makes Bluetooth LE present and enabled and
 * grants location permission. The first test drives a region entry through the registered monitor
 * notifiers. It then checks the history row, the welcome service and notification, and the
 * activity that the notification's tap opens. The second test checks that ending a page's
 * Bluetooth search asks for monitoring again.
 */
package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.slitte.FreshSlitteApp;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.Waits;
import com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;
import com.Renrivo.android.slitte.web.call.PageBridge;
import com.Renrivo.android.standin.SiteApiStandIn;
import com.Renrivo.android.standin.SiteDataStandIn;
import com.Renrivo.android.standin.StandInServer;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;
import org.altbeacon.beacon.service.StartRMData;
import java.util.ArrayList;
import java.util.List;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshSlitteApp.class)
public class BeaconMonitoringTest {
	/**
	 * The stored beacon's UUID, which the monitored region's first identifier must equal.
	 */
	private static final String UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";
	private StandInServer m_server;
	/**
	 * Filled on the main looper by the bind handler, so Waits.until, which idles the main looper,
	 * sees new regions.
	 */
	private final List<Region> m_monitored = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int locationId = app.getResources().getInteger(R.integer.locationid);
		SiteApiStandIn api = new SiteApiStandIn();
		api.site(locationId).setLocationSettings("{\"beaconTimestamp\":5}");
		SiteDataStandIn data = new SiteDataStandIn();
		// One beacon with ID 3, major 1 and minor 8197. The test checks its region identifiers,
		// its history row under ID 3, its PushMessage as the notification text and its
		// ActionParameter in the opened intent.
		data.location(locationId).setBeacons("[{\"ID\":3,\"UUID\":\"" + UUID + "\",\"Major\":1,\"Minor\":8197,\"ShowName\":\"Eingang\",\"Action\":1,"
				+ "\"ActionParameter\":\"Speisekarte\",\"PushMessage\":\"Willkommen!\"}]");
		// Both handlers are registered on the same host and answer different requests there.
		m_server = new StandInServer().register("api-main.example", api).register("api-main.example", data);
		m_server.start();

		// The beacon code needs Bluetooth LE present and switched on and location permission
		// granted before it will monitor.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// altbeacon's scanning service is not run: its bind is answered with a messenger that takes the requests
		ComponentName service = new ComponentName(app, BeaconService.class);
		// Any bind to BeaconService gets this messenger's binder in place of the real service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BeaconService.class), service,
				new Messenger(new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						// Only start requests carry a region; other messages are ignored.
						if (msg.obj instanceof StartRMData) {
							m_monitored.add(((StartRMData) msg.obj).getRegionData());
						}
					}
				}).getBinder());
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	@Test
	public void enteringAStoredBeaconsRegionWritesHistoryAndTheWelcomeOpensTheTapp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The location settings must load before the handler starts, so the loaded settings are in
		// place when it starts monitoring.
		assertTrue(new SlitteDataConnector().getLocationSettings());
		BeaconHandler.getInstance().start(null);
		Waits.until("monitoring", () -> !m_monitored.isEmpty());
		Region region = m_monitored.get(0);
		assertEquals(UUID, region.getId1().toString());
		assertEquals(1, region.getId2().toInt());
		assertEquals(8197, region.getId3().toInt());

		// No scan runs, so the entry is signalled by calling every registered notifier directly.
		for (MonitorNotifier notifier : BeaconManager.getInstanceForApplication(app).getMonitoringNotifiers()) {
			notifier.didEnterRegion(region);
		}
		final Intent[] service = new Intent[1];
		Waits.until("the welcome service", () -> {
			// the binds are listed among the started services too
			for (Intent i = shadowOf(app).getNextStartedService(); i != null && service[0] == null; i = shadowOf(app).getNextStartedService()) {
				service[0] = new ComponentName(app, QRCodeUpdateService.class).equals(i.getComponent()) ? i : null;
			}
			return service[0] != null;
		});
		// The region entry alone must have written exactly one history row for beacon ID 3.
		assertEquals(1, DBBeaconHistoryManager.getInstance().getBeacons(3).size());
		// The recorded intent is delivered by hand, with flags 0 and start id 1, because
		// Robolectric does not run started services.
		Robolectric.buildService(QRCodeUpdateService.class, service[0]).create().startCommand(0, 1);
		android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Waits.until("the welcome notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Notification welcome = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Willkommen!", welcome.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// the receiver as the manifest declares it (Robolectric does not take it from this build's manifest)
		app.registerReceiver(new BeaconNotiBroadcastReceiver(), new IntentFilter(BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI));
		// Fires the notification's pending intent; the registered receiver turns it into an
		// activity start.
		welcome.contentIntent.send();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// gets it.
		Waits.until("the tap", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(SlitteSplashScreenActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI, opened.getAction());
		assertEquals("Speisekarte", opened.getStringExtra(BeaconNotiBroadcastReceiver.INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM));
	}

	@Test
	public void beaconMonitoringResumesWhenThePagesBluetoothSearchEnds() throws Exception {
		assertTrue(new SlitteDataConnector().getLocationSettings());
		BeaconHandler.getInstance().start(null);
		Waits.until("monitoring", () -> !m_monitored.isEmpty());

		// A WebActivity on an external URL stands in for the tapp page whose calls are made.
		PageBridge page = PageBridge.of(Robolectric.buildActivity(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
				.putExtra(WebActivity.INTENT_EXTRA_URL_EXTERN, "https://site.example/tapp")));
		// Action 41 with enabled true starts the page's Bluetooth search.
		page.call("{\"action\":41,\"value\":{\"callback\":\"onFound\",\"enabled\":true}}");
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// Clearing drops the earlier requests, so only a request made after the search ends can
		// end the wait below.
		m_monitored.clear();
		page.call("{\"action\":41,\"value\":{\"callback\":\"onFound\",\"enabled\":false}}");
		Waits.until("monitoring again after the Bluetooth search", () -> !m_monitored.isEmpty());
		assertEquals(8197, m_monitored.get(0).getId3().toInt());
	}
}
