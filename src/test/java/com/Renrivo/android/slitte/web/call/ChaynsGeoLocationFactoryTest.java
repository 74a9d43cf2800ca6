/*
 * Checks location calls from the main SlitteActivity. Before each test the permissions are granted
 * and the shadow LocationManager is kept; each test then primes or feeds that manager and builds
 * the activity through PageBridge. A one-off call is answered at once from the last known
 * location, and a permanent one is answered again for each new location. Latitude and longitude
 * come back as strings and speed as a number, and after each test the activity is taken down.
 */
package com.Renrivo.android.slitte.web.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.Renrivo.android.slitte.SlitteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Locations for the page of the app's web tapp in SlitteActivity, from ChaynsGeoLocationFactory
 * through the Play services location stand-in, fed by Android's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ChaynsGeoLocationFactoryTest {
	/**
	 * Shadow of the application's LocationManager, through which tests set the last known location
	 * and simulate new ones.
	 */
	private ShadowLocationManager locations;
	/**
	 * Built inside each test, so a test can prime the location manager before the activity exists;
	 * closeApp needs every test to set it.
	 */
	private PageBridge page;

	@Before
	public void grantLocation() {
		Application app = RuntimeEnvironment.getApplication();
		// Both permissions are granted before any activity is built, so the location call finds
		// them in place.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	}

	@Test
	public void onceAnswersTheLastKnownLocation() {
		// Set before the activity is built; the call's own return value already carries this
		// location.
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(51.25, 7.125, 0f));
		page = PageBridge.of(Robolectric.buildActivity(SlitteActivity.class));
		String js = page.call("{\"action\":14,\"value\":{\"callback\":\"whereAmI\"}}");
		assertEquals("javascript:whereAmI({\"retVal\":{\"latitude\":\"51.25\",\"longitude\":\"7.125\",\"speed\":0.0}})", js);
	}

	@Test
	public void permanentAnswersEveryNewLocation() {
		page = PageBridge.of(Robolectric.buildActivity(SlitteActivity.class));
		page.call("{\"action\":14,\"value\":{\"callback\":\"moved\",\"permanent\":true}}");
		locations.simulateLocation(location(52.5, 13.375, 3f));
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:moved({\"retVal\":{\"latitude\":\"52.5\",\"longitude\":\"13.375\",\"speed\":3.0}})", page.js());
		// the stand-in asks for a location every 500 ms
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// A second, different location shows that the permanent listener answers each new fix and
		// not only the first.
		locations.simulateLocation(location(52.625, 13.5, 4f));
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:moved({\"retVal\":{\"latitude\":\"52.625\",\"longitude\":\"13.5\",\"speed\":4.0}})", page.js());
	}

	@After
	public void closeApp() {
		// the app's event bus outlives the test; the closed activity leaves it
		page.controller.pause().stop().destroy();
	}

	/**
	 * Builds a GPS fix stamped with the current wall-clock and elapsed-realtime times.
	 */
	private static Location location(double latitude, double longitude, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setSpeed(speed);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}
}
