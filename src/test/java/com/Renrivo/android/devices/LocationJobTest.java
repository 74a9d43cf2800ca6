/*
 * Checks GPSManager against Robolectric's LocationManager shadow with GPS enabled.
 * saveLastKnwownLocation stores the last known location as latitude and longitude strings in
 * preferences. A live listener receives locations between startLiveLocationData and
 * stopLiveLocationData.
 */
package com.Renrivo.android.devices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Location once (the last known fix, saved for later requests) and permanently (live updates until stopped) through the Play services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {
	/**
	 * Builds a location with only provider, coordinates and time set; the test uses rising times
	 * 2000, 3000 and 4000.
	 */
	private static Location fix(String provider, double lat, double lon, long time) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(time);
		return l;
	}

	@Test
	public void onceSavesTheLastFixAndPermanentFollowsUntilStopped() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 52.07, 6.99, 2000));

		GPSManager.getINSTANCE().saveLastKnwownLocation();
		// Coordinates are stored as strings, so 52.07 and 6.99 read back as "52.07" and "6.99".
		assertEquals("52.07", Preferences.getPreference(context, "PREF_LOCATION_LAT", null));
		assertEquals("6.99", Preferences.getPreference(context, "PREF_LOCATION_LONG", null));

		final List<Location> live = new ArrayList<>();
		GPSManager.getINSTANCE().startLiveLocationData(live::add);
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 52.1, 7.1, 3000));
		// Idled so that a delivery queued on the main looper has run before the list is read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, live.size());
		assertEquals(52.1, live.get(0).getLatitude(), 1e-9);

		GPSManager.getINSTANCE().stopLiveLocationData();
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 52.2, 7.2, 4000));
		ShadowLooper.idleMainLooper();
		// The location sent after stopping is not delivered, so the list still holds one entry.
		assertEquals(1, live.size());
	}
}
