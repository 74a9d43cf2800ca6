/*
 * Sends C2DM register and unregister requests to the Google services framework package, and keeps
 * the registration id and the time of its last clearing in the private preferences file named by
 * PREFERENCE. Before each request the status is written as an eC2DMRegStati ordinal, so readers
 * must decode it by position, and reordering the enum changes what stored values mean.
 * C2DMBaseReceiver.handleRegistration calls setRegistrationId or clearRegistrationId when the
 * framework answers.
 */
package com.Renrivo.android.C2DMLibrary;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class C2DMessaging {

	public static final String EXTRA_SENDER = "sender";
	public static final String EXTRA_APPLICATION_PENDING_INTENT = "app";
	public static final String REQUEST_UNREGISTRATION_INTENT = "com.google.android.c2dm.intent.UNREGISTER";
	public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
	public static final String LAST_REGISTRATION_CHANGE = "last_registration_change";
	public static final String GSF_PACKAGE = "com.google.android.gsf";
	static final String PREFERENCE = "com.google.android.c2dm";

	public static void registerDeviceForC2DM(Context _context, String _strSenderId) {
		registerDeviceForC2DM(_context, _strSenderId, null /* sharedPrefs */);
	}

	public static void registerDeviceForC2DM(Context _context, String _strSenderId, SharedPreferences _sharedPrefs) {
		// Below API level 8 the request is skipped and the stored status is left unchanged.
		if (Build.VERSION.SDK_INT >= 8) {
			setC2DMStatusInPrefs(_context, C2DMBaseReceiver.eC2DMRegStati.C2DM_REG_IN_PROGRESS, _sharedPrefs);
			Intent registrationIntent = new Intent(REQUEST_REGISTRATION_INTENT);
			registrationIntent.setPackage(GSF_PACKAGE);
			// The pending broadcast identifies the calling app to the framework; with request code
			// 0 and flags 0, an existing matching pending intent is returned instead of a new one.
			registrationIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT, PendingIntent.getBroadcast(_context, 0, new Intent(), 0));

			registrationIntent.putExtra(EXTRA_SENDER, _strSenderId);
			_context.startService(registrationIntent);
		}
	}

	public static void unregisterDeviceFromC2DM(Context _context) {
		unregisterDeviceFromC2DM(_context, null /* sharedPrefs */);
	}

	public static void unregisterDeviceFromC2DM(Context _context, SharedPreferences _sharedPrefs) {
		if (Build.VERSION.SDK_INT >= 8) {
			setC2DMStatusInPrefs(_context, C2DMBaseReceiver.eC2DMRegStati.UNREG_IN_PROGRESS, _sharedPrefs);
			Intent regIntent = new Intent(REQUEST_UNREGISTRATION_INTENT);
			regIntent.setPackage(GSF_PACKAGE);
			regIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT, PendingIntent.getBroadcast(_context, 0, new Intent(), 0));
			_context.startService(regIntent);
		}
	}

	public static String getRegistrationId(Context _context) {
		final SharedPreferences prefs = _context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		// An empty string means no id is stored, both before the first registration and after
		// clearRegistrationId.
		return prefs.getString("c2dm_registration", "");
	}

	public static long getLastRegistrationChange(Context _context) {
		final SharedPreferences sPreferences = _context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		// Returns 0 if the id was never cleared; setRegistrationId does not update this timestamp,
		// so it records only the last clearing.
		return sPreferences.getLong(LAST_REGISTRATION_CHANGE, 0);
	}

	/**
	 * Used on unregistration and on a registration error; stores an empty id and stamps the change
	 * time in milliseconds since the epoch.
	 */
	static void clearRegistrationId(Context _context) {
		final SharedPreferences prefs = _context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("c2dm_registration", "");
		editor.putLong(LAST_REGISTRATION_CHANGE, System.currentTimeMillis());
		editor.commit();

	}

	/**
	 * Stores the id from a successful registration without touching the change timestamp.
	 */
	static void setRegistrationId(Context _context, String _strRegistrationId) {
		final SharedPreferences prefs = _context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("c2dm_registration", _strRegistrationId);
		editor.commit();
	}

	/**
	 * Stores the registration status, in the given preferences or in the
	 * default preferences of the package.
	 */
	private static void setC2DMStatusInPrefs(Context _context, C2DMBaseReceiver.eC2DMRegStati _eC2dmRegStatus,
			SharedPreferences _sharedPrefs) {
		SharedPreferences sharedPrefs;
		// Without explicit preferences, the status goes into the file named after the package, the
		// same file C2DMBaseReceiver.vibrate uses.
		if (_sharedPrefs == null) {
			String strPackageName = _context.getPackageName();
			sharedPrefs = _context.getSharedPreferences(strPackageName, Context.MODE_PRIVATE);
		} else {
			sharedPrefs = _sharedPrefs;
		}
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// For example, C2DM_REG_IN_PROGRESS is stored as 2 and UNREG_IN_PROGRESS as 5.
		editor.putInt(C2DMBaseReceiver.PREF_C2DM_REGISTRATION_STATUS, _eC2dmRegStatus.ordinal());
		editor.commit();
	}
}
