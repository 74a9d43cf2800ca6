/*
 * Static helpers for the logging code. They provide a lazily created shared Gson, network state
 * checks through ConnectivityManager, meta-data and version lookup through PackageManager, the
 * device's Android ID, and an MD5 hex digest. Failed package lookups are logged and become null or
 * 0 instead of being thrown.
 */
package com.Renrivo.android.log.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Utils {

	private static Gson gson;

	static Gson getGson() {
		// Created on first use and reused after that.
		if (gson == null) {
			gson = new Gson();
		}

		return gson;
	}
	
	static boolean isConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// When there is no active network, the result is not connected.
		return connManager.getActiveNetworkInfo() != null ? connManager.getActiveNetworkInfo().isConnected() : false;
	}
	
	static boolean isWifiConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		boolean isWifiConn = false;
        if (networkInfo != null) {
           // True only when the active network is Wi-Fi and connected; a connected mobile network
           // gives false.
           isWifiConn = networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected();
        }
		
		return isWifiConn;
	}

	static String getMetaData(Context context, String key) {
		ApplicationInfo ai = null;

		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("metadata", "Failed to load meta-data, NameNotFound: " + e.getMessage());
		}

		// Null when the package lookup failed, when the app has no meta-data bundle, or when the
		// key is missing.
		return ai != null && ai.metaData != null ? ai.metaData.getString(key) : null;
	}
	
	static int getAppVersion(Context context) {
		int version = 0;
		
		try {
			PackageInfo pinfo;
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Stays 0 if the package lookup fails.
			version = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	static String getDeviceUUID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static final String md5(String input) {
		String md5 = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(input.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF maps the signed byte to 0-255, and the padding keeps two
				// characters per byte. For example, byte 0x0A gives "a", which is padded to "0a",
				// so a digest yields 32 lowercase hex characters.
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			md5 = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// An empty string if MD5 is unavailable.
		return md5;
	}
	
}
