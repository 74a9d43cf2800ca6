/*
 * Runs barcode code under Robolectric. The first test feeds the scan view a blank camera preview
 * frame, then the same frame with a QR code painted into its luminance plane, and checks the
 * activity finishes with the encoded text as its result. The second test checks that the base64 QR
 * output is a single-line PNG that ZXing's QRCodeReader reads back to the same text.
 */
package com.Renrivo.android.barcode.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;

import com.Renrivo.android.barcode.R;
import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.barcode.views.ZXingScanView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
	private static final String TEXT = "https://chayns.example/scan?id=42&name=Müller";

	@Test
	public void previewFrameWithQrCodeEndsTheScanWithItsText() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		// Registers a back camera at index 0 before the activity is set up, so it and
		// Camera.open(0) can find it.
		ShadowCamera.addCameraInfo(0, info);
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		ZXingScanView view = (ZXingScanView) activity.findViewById(R.id.zxingCamera);
		Camera camera = Camera.open(0);
		Camera.Size size = camera.getParameters().getPreviewSize();

		// an NV21 frame: luminance plane, then interleaved chroma
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Luminance 255, white, in the first width times height bytes.
		java.util.Arrays.fill(frame, (byte) 255);
		// Chroma bytes at 128, the neutral value, so the frame is plain white.
		java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		// Passes a copy, so the buffer edited below is separate; a blank frame must not end the
		// scan.
		view.onPreviewFrame(frame.clone(), camera);
		// Runs the work posted to the main looper before the state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		Bitmap qr = BarcodeUtils.createQRCode(TEXT, 300, 300);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				// Writes luminance only: QR pixel (x, y) goes to row y + 90, column x + 170 of the
				// plane, 0 for black and 255 otherwise.
				frame[(y + 90) * size.width + x + 170] = (byte) (qr.getPixel(x, y) == Color.BLACK ? 0 : 255);
			}
		}
		view.onPreviewFrame(frame, camera);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
		assertEquals(CameraActivity.REQUEST_IMAGE_CAPTURE, shadowOf(activity).getResultCode());
		assertEquals(TEXT, shadowOf(activity).getResultIntent().getStringExtra(CameraActivity.INTENT_QR_CODE_RESULT));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void base64IsOneLineOfPngThatScansBack() throws Exception {
		String base64 = BarcodeUtils.createQRCodeBase64(TEXT, 512, 512);
		assertFalse(base64.contains("\n"));
		byte[] png = Base64.decode(base64, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(512, bitmap.getWidth());
		int[] pixels = new int[512 * 512];
		bitmap.getPixels(pixels, 0, 512, 0, 0, 512, 512);
		// Reads the bitmap's ARGB pixels through ZXing's luminance source and binarizer.
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(512, 512, pixels)));
		assertEquals(TEXT, new QRCodeReader().decode(image).getText());
	}
}
