package com.Renrivo.android.slitte.web.call;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The network listener a site page registers, answered by ChaynsNetworkFactory. */
@RunWith(RobolectricTestRunner.class)
public class ChaynsNetworkFactoryTest {
	@Test
	public void listenerGetsTheStateAtOnceAndAgainWhenTheConnectionDrops() {
		PageBridge page = PageBridge.webActivity("https://site.example/page");
		String js = page.call("{\"action\":76,\"value\":{\"callback\":\"onNet\",\"ongoing\":true}}");
		// Robolectric's device is on a connected mobile EDGE network
		assertEquals("javascript:onNet({\"retVal\":{\"type\":4,\"isConnected\":true}})", js);

		// the system hands the connectivity change to the receiver the manifest declares
		new NetworkStateChangedBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:onNet({\"retVal\":{\"type\":0,\"isConnected\":false}})", page.js());
	}
}
