/*
 * Shows a QR code built from a string passed in the launching intent. Without that extra, the
 * screen closes itself at once.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.colors.ColorManager;

/**
 * Darstellung von einem Barcode
 */
public class BarcodeActivity extends Activity
{
	/**
	 * Key of the string extra that onCreate checks for and handleIntent encodes.
	 */
	public static String INTENT_QR_CODE_DATA = "INTENT_QR_CODE_DATA";

	private ImageView m_ivBarcode = null;


	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.activity_barcode);

		findViewById(android.R.id.content).setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

		m_ivBarcode = (ImageView) findViewById(R.id.ivBarcode);

		// The check covers only that the key is present, so a null value under this key still
		// reaches handleIntent.
		if (getIntent() != null && getIntent().hasExtra(INTENT_QR_CODE_DATA))
		{
			handleIntent(getIntent());
		}
		else
		{
			finish();
		}
	}

	/**
	 * Verarbeiten des Intents
	 *
	 * @param _intent
	 */
	private void handleIntent(Intent _intent)
	{
		String qrCodeData = _intent.getExtras().getString(INTENT_QR_CODE_DATA);
		// The bitmap is always rendered at 512 by 512 pixels, whatever the length of the text.
		m_ivBarcode.setImageBitmap(BarcodeUtils.createQRCode(qrCodeData, 512, 512));
	}
}
