/*
 * Checks that BarcodeActivity shows a QR code decoding back to the exact text it was given.
 * Without that extra the activity finishes itself.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * FreshSlitteApp clears static state left by earlier tests before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshSlitteApp.class)
public class BarcodeActivityTest {
	@Test
	public void showsTheQrCodeOfTheGivenTextAndClosesWithoutOne() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeActivity.class);
		// The text has a query string and a non-ASCII letter, so the round trip covers both.
		intent.putExtra(BarcodeActivity.INTENT_QR_CODE_DATA, "https://chayns.example/ticket?id=7&name=Jürgen");
		BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class, intent).setup().get();
		assertEquals("https://chayns.example/ticket?id=7&name=Jürgen", QRImages.read((ImageView) activity.findViewById(R.id.ivBarcode)));

		// With no QR data extra, the activity finishes right after setup.
		assertTrue(Robolectric.buildActivity(BarcodeActivity.class).setup().get().isFinishing());
	}
}
