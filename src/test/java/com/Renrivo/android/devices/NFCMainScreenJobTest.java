/*
 * Drives SlitteActivity through PageBridge: a JSON call switches on RFID reporting (action 38) or
 * person-id reporting (action 37), then presentCard delivers a mock tag intent and the test waits
 * with awaitJs for the page's callback. For the person id, a local server answers under the login
 * host and a backend host and maps the card's hex id to an account. A session is opened for a test
 * user before the call.
 */
package com.Renrivo.android.devices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.web.call.PageBridge;
import com.Renrivo.android.standin.AccountStandIn;
import com.Renrivo.android.standin.LoginStandIn;
import com.Renrivo.android.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

/** A card laid on the reader while the main screen shows a web tapp reaches the page: its RFID, or the person id of its account. */
@RunWith(RobolectricTestRunner.class)
public class NFCMainScreenJobTest {
	private static final int NDEF_FORMATABLE = 7;
	/**
	 * The same four bytes serve as the tag id, the intent's EXTRA_ID and, as hex 04A23F1B, the
	 * card key the account entry is stored under.
	 */
	private final byte[] id = {0x04, (byte) 0xA2, 0x3F, 0x1B};
	private StandInServer server;
	private PageBridge main;

	@Before
	public void nfcDevice() {
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
	}

	@After
	public void tearDown() {
		if (main != null) {
			// Finishing the activity and clearing the navigation singleton keeps this test's
			// screen state out of the next test; main stays null if a test failed before building
			// it.
			main.controller.pause().stop().destroy();
			BaseNavigationManager.getINSTANCE().clearINSTANCE();
		}
		// Only the person-id test starts a server.
		if (server != null) {
			server.stop();
		}
	}

	/** As NFC foreground dispatch delivers a card: the activity is paused, given the intent and resumed. */
	private void presentCard() throws Exception {
		Tag card = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
				.invoke(null, id, new int[]{NDEF_FORMATABLE}, new Bundle[]{new Bundle()}, 1L);
		Intent nfc = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id).putExtra(NfcAdapter.EXTRA_TAG, card);
		main.controller.pause().newIntent(nfc).resume();
	}

	@Test
	public void cardRfidReachesThePage() throws Exception {
		main = PageBridge.of(Robolectric.buildActivity(SlitteActivity.class));
		main.call("{\"action\":38,\"value\":{\"callback\":\"onRfid\",\"enabled\":true}}");
		presentCard();
		assertEquals("javascript:onRfid({\"retVal\":{\"nfcRFID\":\"04A23F1B\"}})", main.awaitJs("javascript:onRfid("));
	}

	@Test
	public void personIdOfTheCardsAccountReachesThePage() throws Exception {
		LoginStandIn logins = new LoginStandIn();
		// Card 04A23F1B maps to person P-1, the same person id the login account carries.
		AccountStandIn accounts = new AccountStandIn().putAccount("04A23F1B", "P-1", "{\"PersonID\":\"P-1\"}");
		server = new StandInServer().register(LoginStandIn.HOST, logins).register("sub31.backend.example", accounts);
		server.start();
		LoginStandIn.Account anna = logins.addAccount(new LoginStandIn.Account("anna", "Secret1", "Anna", "Berg", "P-1", 4711, false));
		main = PageBridge.of(Robolectric.buildActivity(SlitteActivity.class));
		// The session is opened with a token issued for anna before action 37 switches on
		// person-id reporting.
		LoginManager.getInstance().openTobitSession(logins.issue(anna, 77890), "anna", "Secret1");
		main.call("{\"action\":37,\"value\":{\"callback\":\"onPerson\",\"enabled\":true}}");
		presentCard();
		assertEquals("javascript:onPerson({\"retVal\":{\"personDataRFID\":\"P-1\"}})", main.awaitJs("javascript:onPerson("));
	}
}
