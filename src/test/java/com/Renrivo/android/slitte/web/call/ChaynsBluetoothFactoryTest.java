/*
 * Action 44 asks for Bluetooth through ACTION_REQUEST_ENABLE. After the adapter is switched on and
 * RESULT_OK is delivered, the page's btOn callback gets enabled true.
 */
package com.Renrivo.android.slitte.web.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Turning Bluetooth on for a page shown in a WebActivity, through ChaynsBluetoothFactory. */
@RunWith(RobolectricTestRunner.class)
public class ChaynsBluetoothFactoryTest {
	@Test
	public void enableStartedFromAWebActivityAnswersThePage() {
		PageBridge page = PageBridge.webActivity("https://site.example/page");
		page.call("{\"action\":44,\"value\":{\"callback\":\"btOn\"}}");
		Activity activity = page.controller.get();
		// The request must be started for a result, because the page is answered only once that
		// result comes back.
		Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		// the user agrees
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
		assertEquals("javascript:btOn({\"retVal\":{\"enabled\":true}})", page.awaitJs("javascript:btOn"));
	}
}
