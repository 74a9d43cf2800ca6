/*
 * Checks both QR code calls from a page in a web activity. Making a code answers with a Base64
 * PNG. Scanning starts the camera activity for a result and answers the page with the code that
 * result holds.
 */
package com.Renrivo.android.slitte.web.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.Renrivo.android.barcode.activities.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** QR codes a site page has made or scanned, through ChaynsQRCodeFactory. */
@RunWith(RobolectricTestRunner.class)
public class ChaynsQRCodeFactoryTest {
	@Test
	public void generatedCodeComesBackAsA512PixelImage() {
		PageBridge page = PageBridge.webActivity("https://site.example/page");
		String js = page.call("{\"action\":33,\"value\":{\"text\":\"https://site.example/ticket/7\",\"callback\":\"gotQr\"}}");
		String head = "javascript:gotQr({\"retVal\":{\"qrCode\":\"";
		assertTrue(js, js.startsWith(head) && js.endsWith("\"}})"));
		String base64 = js.substring(head.length(), js.length() - 4);
		byte[] png = Base64.decode(base64.replace("\\u003d", "="), Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The decoded PNG must be 512 pixels wide.
		assertEquals(512, bitmap.getWidth());
	}

	@Test
	public void scanStartedFromAWebActivityAnswersThePage() {
		// The camera permission is granted before the call, so the scan can start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		PageBridge page = PageBridge.webActivity("https://site.example/page");
		page.call("{\"action\":34,\"value\":{\"callback\":\"scanned\"}}");
		Activity activity = page.controller.get();
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CameraActivity.class.getName(), scan.getComponent().getClassName());
		Intent result = new Intent().putExtra(CameraActivity.INTENT_QR_CODE_RESULT, "TICKET-7");
		// Delivers the scanned text to the web activity as the camera activity's result; the page
		// is answered later, so awaitJs waits for that answer.
		shadowOf(activity).receiveResult(scan, CameraActivity.REQUEST_IMAGE_CAPTURE, result);
		assertEquals("javascript:scanned({\"retVal\":{\"qrCode\":\"TICKET-7\"}})", page.awaitJs("javascript:scanned"));
	}
}
