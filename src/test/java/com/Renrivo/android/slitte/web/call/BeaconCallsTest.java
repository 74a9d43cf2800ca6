/*
 * Opens a WebActivity on a page with Bluetooth LE present, the adapter on and fine location
 * granted, then finds its ChaynsWebView. It drives the chaynsApp interface with actions 46
 * (monitoring status), 39 (stored beacons) and 36 (beacon history). call reads each answer back
 * from the last javascript: URL the view loaded. The status is 1 before any beacon is stored, 0
 * with "Monitoring running" once one beacon and its history entry exist, and 5 after the adapter
 * is switched off.
 */
package com.Renrivo.android.slitte.web.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.Renrivo.android.chayns.calls.GeneralCallsInterface;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.slitte.FreshSlitteApp;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.json.beacon.JSONBeaconModel;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A page asks the app for the site's beacons, their history and the monitoring status. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshSlitteApp.class)
public class BeaconCallsTest {
	/**
	 * Set once the activity is built; call and find both rely on it.
	 */
	private ChaynsWebView m_webView;

	@Test
	public void pageListsTheBeaconsTheirHistoryAndTheMonitoringStatus() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// These three settings must be in place before the activity starts; the status answers
		// below change only when the stored beacons or the adapter change.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Intent intent = new Intent(app, WebActivity.class).putExtra(WebActivity.INTENT_EXTRA_URL_EXTERN, "https://site.example/beacons");
		// setup() takes the activity through its start lifecycle so the web view exists. find then
		// walks the decor view tree to reach it.
		m_webView = find(Robolectric.buildActivity(WebActivity.class, intent).setup().get().getWindow().getDecorView());

		// Before any beacon is stored the status is 1.
		assertEquals(1, call("{\"action\":46,\"value\":{\"callback\":\"gotStatus\"}}", "gotStatus").getAsJsonObject().get("status").getAsInt());

		ArrayList<JSONBeaconModel> beacons = new ArrayList<>();
		// The ID, UUID, Major, Minor and ShowName fields come back as id, uuid, major, minor and
		// showName in the page answers.
		beacons.add(new JSONBeaconModel(new JSONObject("{\"ID\":3,\"UUID\":\"e2c56db5-dffb-48d2-b060-d0f5a71096e0\",\"Major\":1,\"Minor\":8197,\"ShowName\":\"Eingang\"}")));
		DBBeaconManager.getInstance().addBeacons(beacons);
		// The history entry is made from the beacon as stored, so it carries ID 3.
		DBBeaconHistoryManager.getInstance().addBeacon(DBBeaconManager.getInstance().getBeacons().get(0));

		JsonObject listed = call("{\"action\":39,\"value\":{\"callback\":\"gotBeacons\"}}", "gotBeacons").getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("e2c56db5-dffb-48d2-b060-d0f5a71096e0", listed.get("uuid").getAsString());
		assertEquals(1, listed.get("major").getAsInt());
		assertEquals(8197, listed.get("minor").getAsInt());
		assertEquals("Eingang", listed.get("showName").getAsString());

		JsonObject seen = call("{\"action\":36,\"value\":{\"callback\":\"gotHistory\"}}", "gotHistory").getAsJsonArray().get(0).getAsJsonObject();
		assertEquals(3, seen.get("id").getAsInt());
		// The timestamp is in seconds, and up to 60 seconds of drift from the test's clock is
		// accepted.
		assertEquals(System.currentTimeMillis() / 1000, seen.get("timestamp").getAsLong(), 60);

		JsonObject status = call("{\"action\":46,\"value\":{\"callback\":\"gotStatus\"}}", "gotStatus").getAsJsonObject();
		assertEquals(0, status.get("status").getAsInt());
		assertEquals("Monitoring running", status.get("statusDescription").getAsString());

		// Only the adapter changes here, and the status turns to 5.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		assertEquals(5, call("{\"action\":46,\"value\":{\"callback\":\"gotStatus\"}}", "gotStatus").getAsJsonObject().get("status").getAsInt());
	}

	/** What the page's chaynsApp.jsonCall(json) does; returns the value the app hands the named callback. */
	private JsonElement call(String json, String callback) {
		((GeneralCallsInterface) shadowOf(m_webView).getJavascriptInterface("chaynsApp")).jsonCall(json);
		// The answer is posted to the main looper, so it is idled before the loaded URL is read.
		ShadowLooper.idleMainLooper();
		String js = shadowOf(m_webView).getLastLoadedUrl();
		String prefix = "javascript:" + callback + "(";
		// Comparing a bounded substring makes a too-short URL fail the assertion instead of
		// throwing.
		assertEquals(prefix, js.substring(0, Math.min(js.length(), prefix.length())));
		// The prefix and the closing parenthesis are cut off. For example,
		// javascript:gotStatus({"retVal":{"status":0}}) yields {"status":0}.
		return new JsonParser().parse(js.substring(prefix.length(), js.length() - 1)).getAsJsonObject().get("retVal");
	}

	/**
	 * Depth-first search that returns the first ChaynsWebView found, or null. A view that is not a
	 * ViewGroup fails the loop condition and is skipped.
	 */
	private static ChaynsWebView find(View view) {
		if (view instanceof ChaynsWebView) {
			return (ChaynsWebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ChaynsWebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
