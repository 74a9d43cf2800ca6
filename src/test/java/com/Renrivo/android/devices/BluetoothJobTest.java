/*
 * Drives the Bluetooth actions as a page would, passing JSON to the web view's chaynsApp bridge
 * and then polling the web view's last loaded javascript: URL for the named callback. Action 41
 * starts or ends discovery, 42 connects to a device, 43 writes to that connection and 44 asks for
 * Bluetooth to be switched on. The open socket is reached by reflection through private fields of
 * the BluetoothManager singleton, so renaming those fields breaks waitForSocket.
 */
package com.Renrivo.android.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.ParcelUuid;

import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Bluetooth search, connect, read, write and enable through the page's JS calls. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobTest {
	/**
	 * The service UUID that the fake device advertises, that the connect call names and that the
	 * found-device JSON must carry.
	 */
	private static final String UUID_SPP = "00001101-0000-1000-8000-00805f9b34fb";

	@Test
	public void foundDeviceConnectsReadsAndWrites() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable();
		ChaynsWebView webView = JobHarness.shownWebView();

		JobHarness.page(webView).jsonCall("{\"action\":41,\"value\":{\"callback\":\"onFound\",\"enabled\":true}}");
		// Advances the main looper by 500 ms so work the search call queued there runs before
		// isDiscovering is checked.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(adapter.isDiscovering());

		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("Scale");
		shadowOf(device).setUuids(new ParcelUuid[]{ParcelUuid.fromString(UUID_SPP)});
		// A discovery hit arrives as an ACTION_FOUND broadcast carrying the device; the page must
		// then get its name, mac and UUID.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		String found = JobHarness.waitForPage(webView, "javascript:onFound(");
		assertTrue(found, found.contains("\"name\":\"Scale\"") && found.contains("\"mac\":\"00:11:22:33:44:55\"") && found.contains(UUID_SPP));

		// Connects by mac and UUID; the heartbeat string is expected on the socket's output, which
		// readSink(socket, 2) checks after the first read.
		JobHarness.page(webView).jsonCall("{\"action\":42,\"value\":{\"callback\":\"onData\",\"mac\":\"00:11:22:33:44:55\",\"uuid\":\"" + UUID_SPP + "\",\"connect\":true,\"heartbeat\":\"ok\"}}");
		ShadowBluetoothSocket socket = waitForSocket();
		socket.getInputStreamFeeder().write("72.5kg".getBytes("UTF-8"));
		socket.getInputStreamFeeder().flush();
		assertEquals("javascript:onData({\"retVal\":\"72.5kg\"})", JobHarness.waitForPage(webView, "javascript:onData("));
		assertEquals("ok", readSink(socket, 2));

		// The write names no mac or UUID, so it relies on the connection that action 42 opened
		// earlier.
		JobHarness.page(webView).jsonCall("{\"action\":43,\"value\":{\"callback\":\"onWrite\",\"data\":\"tare\"}}");
		assertEquals("tare", readSink(socket, 4));

		// the page ends the search after discovery has finished by itself
		adapter.cancelDiscovery();
		JobHarness.page(webView).jsonCall("{\"action\":41,\"value\":{\"callback\":\"onFound\",\"enabled\":false}}");
		// An empty receiver list for ACTION_FOUND shows that ending the search unregistered the
		// receiver, even though discovery had already stopped.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).isEmpty());
	}

	@Test
	public void searchWithBluetoothOffTellsThePageAndEndsTheScan() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		BluetoothAdapter.getDefaultAdapter().disable();
		ChaynsWebView webView = JobHarness.shownWebView();

		JobHarness.page(webView).jsonCall("{\"action\":41,\"value\":{\"callback\":\"onFound\",\"enabled\":true}}");
		// With the adapter off, the manager is active right after the call. The page gets
		// BLUETOOTH_NOT_ENABLED, and the manager turns inactive, only once the looper has run.
		assertTrue(BluetoothManager.getInstance().isActive());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals("javascript:onFound({\"retVal\":\"BLUETOOTH_NOT_ENABLED\"})", JobHarness.waitForPage(webView, "javascript:onFound("));
		assertFalse(BluetoothManager.getInstance().isActive());
	}

	@Test
	public void enableAsksTheUserAndReportsTheNewState() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.disable();
		ChaynsWebView webView = JobHarness.shownWebView();

		JobHarness.page(webView).jsonCall("{\"action\":44,\"value\":{\"callback\":\"onEnabled\"}}");
		// With Bluetooth off, action 44 starts the system enable request for a result instead of
		// answering the page at once.
		ShadowActivity.IntentForResult request = shadowOf((Activity) webView.getContext()).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		assertEquals(16, request.requestCode);

		// the user agreed; SlitteActivity forwards result 16 to the bus
		adapter.enable();
		// The page is answered only after this event; the adapter is enabled first so the answer
		// reads true.
		EventBus.getInstance().post(new OnBluetoothEnabledCallback());
		assertEquals("javascript:onEnabled({\"retVal\":{\"enabled\":true}})", JobHarness.waitForPage(webView, "javascript:onEnabled("));
	}

	@Test
	public void enableWithBluetoothAlreadyOnReportsEnabledWithoutAsking() throws Exception {
		BluetoothAdapter.getDefaultAdapter().enable();
		ChaynsWebView webView = JobHarness.shownWebView();

		JobHarness.page(webView).jsonCall("{\"action\":44,\"value\":{\"callback\":\"onEnabled\"}}");
		assertEquals("javascript:onEnabled({\"retVal\":{\"enabled\":true}})", JobHarness.waitForPage(webView, "javascript:onEnabled("));
		// the older chayns://chaynsCall route answers 1
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "chayns://chaynsCall(44,'onOldEnabled()')");
		assertEquals("javascript:onOldEnabled(1)", JobHarness.waitForPage(webView, "javascript:onOldEnabled("));
		// Neither route may start the enable request while the adapter is already on.
		assertNull(shadowOf((Activity) webView.getContext()).getNextStartedActivityForResult());
	}

	/**
	 * Follows BluetoothManager's m_blConnector, then its m_connectThread, then that thread's
	 * mmSocket, and returns the socket's Robolectric shadow. It reads the chain once with no
	 * retry, so the connect thread must already exist; a renamed field throws
	 * NoSuchFieldException.
	 */
	private static ShadowBluetoothSocket waitForSocket() throws Exception {
		Field f = com.Renrivo.android.bluetooth.BluetoothConnectThread.class.getDeclaredField("mmSocket");
		f.setAccessible(true);
		Field t = com.Renrivo.android.bluetooth.BluetoothConnector.class.getDeclaredField("m_connectThread");
		t.setAccessible(true);
		Field c = BluetoothManager.class.getDeclaredField("m_blConnector");
		c.setAccessible(true);
		Object thread = t.get(c.get(BluetoothManager.getInstance()));
		return Shadow.extract((BluetoothSocket) f.get(thread));
	}

	/**
	 * Reads up to n bytes of what the app wrote to the socket, polling up to 100 times and
	 * sleeping 20 ms whenever nothing is available. It gives up after about 2 s with whatever
	 * arrived: for n=4 with only "ta" written it returns "ta", and the assertion fails instead of
	 * hanging.
	 */
	private static String readSink(ShadowBluetoothSocket socket, int n) throws Exception {
		byte[] b = new byte[n];
		int got = 0;
		for (int i = 0; i < 100 && got < n; i++) {
			if (socket.getOutputStreamSink().available() > 0)
				got += socket.getOutputStreamSink().read(b, got, n - got);
			else
				Thread.sleep(20);
		}
		// Only the bytes actually read are decoded, so a short read gives a short string.
		return new String(b, 0, got, "UTF-8");
	}
}
