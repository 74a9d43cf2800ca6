package com.Renrivo.android.barcode.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Renders QR codes: as a black on white bitmap, or as that bitmap's PNG in base64 for handing
 * to JavaScript.
 */
public class BarcodeUtils
{
	/**
	 * @return a width x height bitmap of the QR code for _data (UTF-8, with the standard quiet
	 * zone), or null if the data cannot be encoded
	 */
	public static Bitmap createQRCode(String _data, int _width, int _height)
	{
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

		BitMatrix matrix;
		try
		{
			matrix = new QRCodeWriter().encode(_data, BarcodeFormat.QR_CODE, _width, _height, hints);
		}
		catch (WriterException e)
		{
			return null;
		}

		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * @return the PNG of {@link #createQRCode} in base64 without line breaks, so it fits into a
	 * JavaScript string literal; null if the data cannot be encoded
	 */
	public static String createQRCodeBase64(String _data, int _width, int _height)
	{
		Bitmap bitmap = createQRCode(_data, _width, _height);
		if (bitmap == null)
		{
			return null;
		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
	}
}
