/*
 * Switches card recognition on through action 93 with interval 1000 and vibration off, then builds
 * a mock tag. It starts NFCRecognitionCheckService directly with the tag intent and the web view's
 * recognition settings, then polls the page for onCard.
 */
package com.Renrivo.android.devices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import com.Renrivo.android.slitte.web.ChaynsWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * Card recognition: a card laid on the reader reaches the page with its id as present. (Robolectric's
 * tag technology stays connected until closed, so a card taken away cannot be fed here.)
 */
@RunWith(RobolectricTestRunner.class)
public class NFCCardJobTest {
	/**
	 * The mock tag's only technology, passed to Tag.createMockTag, which is reached by reflection.
	 */
	private static final int NDEF_FORMATABLE = 7;

	@Test
	public void cardIdAndPresenceReachThePage() throws Exception {
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ChaynsWebView webView = JobHarness.shownWebView();
		JobHarness.page(webView).jsonCall("{\"action\":93,\"value\":{\"callback\":\"onCard\",\"enabled\":true,\"vibrate\":false,\"interval\":1000}}");

		// These bytes reach the page as the upper-case hex string 04A23F1B, two digits per byte,
		// with the leading zero of 0x04 kept.
		byte[] id = {0x04, (byte) 0xA2, 0x3F, 0x1B};
		Tag card = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
				.invoke(null, id, new int[]{NDEF_FORMATABLE}, new Bundle[]{new Bundle()}, 1L);
		Intent nfc = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id).putExtra(NfcAdapter.EXTRA_TAG, card);
		// as SlitteActivity hands a discovered card on while recognition is on
		Intent check = new Intent(webView.getContext(), NFCRecognitionCheckService.class)
				.putExtra(NFCRecognitionCheckService.INTENT_EXTRA_NFC_DATA, nfc)
				.putExtra(NFCRecognitionCheckService.INTENT_EXTRA_INTERVAL, webView.getNFCRecognitionInterval())
				.putExtra(NFCRecognitionCheckService.INTENT_EXTRA_VIBRATE, webView.getNFCRecognitionVibrate());
		// Runs onCreate and then onStartCommand with flags 0 and start id 1, on the test thread.
		Robolectric.buildService(NFCRecognitionCheckService.class, check).create().startCommand(0, 1);

		assertEquals("javascript:onCard({\"retVal\":{\"rfid\":\"04A23F1B\",\"connected\":true}})", JobHarness.waitForPage(webView, "javascript:onCard("));
	}
}
