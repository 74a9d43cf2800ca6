/*
 * Static hashing helpers: md5 produces the lowercase hex digest used as an API key, and
 * getApplicationSignature fingerprints the app's signing certificate.
 */
package com.Renrivo.android.api.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils
{
	/**
	 * Returns an empty string if MD5 is unavailable.
	 */
	public static final String md5(final String s)
	{
		String result = "";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking turns a negative byte such as -1 into 255, giving "ff"; a byte 10 gives
				// "a", padded below to "0a", so each byte yields two hex digits.
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			result = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getApplicationSignature(Context context, PackageManager pm)
	{
		// Returns null for missing inputs, an unknown package, no signatures or no SHA-1.
		if(context==null || pm==null)
			return null;

		String packageName = context.getPackageName();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Unable to find the package name in the package manager
			return null;
		}

		Signature[] signatures = packageInfo.signatures;
		String signatureString = null;
		if (signatures != null && signatures.length != 0)
		{
			MessageDigest md;
			try
			{
				md = MessageDigest.getInstance("SHA-1");
			}
			catch (NoSuchAlgorithmException e) {
				return null;
			}

			// Only the first signature is hashed; its 20-byte SHA-1 is Base64 encoded URL-safe
			// without padding.
			md.update(packageInfo.signatures[0].toByteArray());
			signatureString = Base64.encodeToString(md.digest(), Base64.NO_PADDING | Base64.URL_SAFE);
		}
		return signatureString;
	}
}
