package com.Renrivo.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver.eC2DMRegStati;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Event;
import com.Renrivo.android.slitte.utils.AppUtils;
import com.Renrivo.android.slitte.utils.Preferences;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

/**
 * Small static helpers shared by the whole app.
 */
public class StaticMethods {

	/**
	 * Key of the push registration id in the default shared preferences, the same key as
	 * C2DMReceiver.PREF_C2DM_REGISTRATION_ID.
	 */
	private static final String PREF_C2DM_REGISTRATION_ID = "C2DMRegistrationID";

	/**
	 * Stores the push registration status as ordinal under C2DMBaseReceiver's key, in the default
	 * shared preferences, which the app also hands to C2DMessaging.registerDeviceForC2DM.
	 */
	public static void setC2DMStatusInPrefs(Context _context, eC2DMRegStati _eC2dmRegStatus) {
		Preferences.setPreference(_context, C2DMBaseReceiver.PREF_C2DM_REGISTRATION_STATUS, _eC2dmRegStatus.ordinal());
	}

	/**
	 * Reads the stored push registration status; _eDefault when none or an unknown one is stored.
	 */
	public static eC2DMRegStati getC2DMStatusFromPrefs(Context _context, eC2DMRegStati _eDefault) {
		int iStatus = Preferences.getPreference(_context, C2DMBaseReceiver.PREF_C2DM_REGISTRATION_STATUS, _eDefault.ordinal());
		eC2DMRegStati[] eaStati = eC2DMRegStati.values();
		return (iStatus >= 0 && iStatus < eaStati.length) ? eaStati[iStatus] : _eDefault;
	}

	public static void setC2DMRegistrationIDInPrefs(Context _context, String _strRegistrationId) {
		Preferences.setPreference(_context, PREF_C2DM_REGISTRATION_ID, _strRegistrationId);
	}

	/**
	 * @return the stored push registration id, null if none was ever stored
	 */
	public static String getC2DMRegistrationIDFromPrefs(Context _context) {
		return Preferences.getPreference(_context, PREF_C2DM_REGISTRATION_ID, null);
	}

	public static boolean hasNetworkConnection(Context _context) {
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static int getVersionCode(Context _context) {
		return AppUtils.getVersionCode(_context);
	}

	/**
	 * @return the versionName of the app's package, "" if it cannot be found
	 */
	public static String getVersionName(Context _context) {
		String strVersionName = "";
		try {
			strVersionName = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return strVersionName;
	}

	/**
	 * Converts a dimension resource given in dp into physical pixels of the display, using the
	 * horizontal (xdpi) or vertical (ydpi) density of the screen.
	 */
	public static int dpToPx(int _iDimenResId, boolean _bHorizontal) {
		Resources res = SlitteApp.getAppContext().getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		float fDp = res.getDimension(_iDimenResId) / metrics.density;
		float fDpi = _bHorizontal ? metrics.xdpi : metrics.ydpi;
		return Math.round(fDp * fDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * A dimension resource given in sp in pixels, so it follows the user's font scale.
	 */
	public static int spToPx(int _iDimenResId) {
		return Math.round(SlitteApp.getAppContext().getResources().getDimension(_iDimenResId));
	}

	/**
	 * Pixels to dp with the display density, rounded.
	 */
	public static int pxToDp(int _iPx) {
		float fDensity = SlitteApp.getAppContext().getResources().getDisplayMetrics().density;
		return Math.round(_iPx / fDensity);
	}

	public static float getPxFromDip(float _fDip, Resources _res) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _fDip, _res.getDisplayMetrics());
	}

	/**
	 * @return the display's diagonal in inches
	 */
	public static double getDisplaySize(Context _context) {
		DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
		double dWidth = metrics.widthPixels / (double) metrics.xdpi;
		double dHeight = metrics.heightPixels / (double) metrics.ydpi;
		return Math.sqrt(dWidth * dWidth + dHeight * dHeight);
	}

	/**
	 * Formats a UTC timestamp in seconds in the device's time zone, e.g. "24.12.2016 18:30".
	 * The date parts are joined by dots, the time follows after a blank.
	 */
	public static String getTimeStringUTC(long _lTimestamp, boolean _bShowTime, boolean _bShowSeconds, boolean _bShowDay, boolean _bShowMonth, boolean _bShowYear) {
		ArrayList<String> alDateParts = new ArrayList<>();
		if (_bShowDay) {
			alDateParts.add("dd");
		}
		if (_bShowMonth) {
			alDateParts.add("MM");
		}
		if (_bShowYear) {
			alDateParts.add("yyyy");
		}
		StringBuilder sbPattern = new StringBuilder(TextUtils.join(".", alDateParts));
		if (_bShowTime) {
			if (sbPattern.length() > 0) {
				sbPattern.append(' ');
			}
			sbPattern.append(_bShowSeconds ? "HH:mm:ss" : "HH:mm");
		}
		SimpleDateFormat format = new SimpleDateFormat(sbPattern.toString(), Locale.getDefault());
		return format.format(new Date(_lTimestamp * 1000L));
	}

	/**
	 * Date and time of a news item, from its timestamp in seconds.
	 */
	public static String getNewsDateTime(long _lTimestamp) {
		return getTimeStringUTC(_lTimestamp, true, false, true, true, true);
	}

	public static boolean isNFCCompatible(Context _context) {
		return NfcAdapter.getDefaultAdapter(_context) != null;
	}

	/**
	 * Opens the calendar app with a new event filled in. With _bTimesInSeconds the event's times
	 * are seconds, else milliseconds.
	 */
	public static void addEventToCalendar(Event _event, Activity _activity, boolean _bTimesInSeconds) {
		long lFactor = _bTimesInSeconds ? 1000L : 1L;
		Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.Events.TITLE, _event.getName());
		intent.putExtra(CalendarContract.Events.DESCRIPTION, _event.getDescription());
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, _event.getLocation());
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, _event.getStartTimeInt() * lFactor);
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, _event.getEndTimeInt() * lFactor);
		try {
			_activity.startActivity(intent);
		} catch (Exception e) {
			Logger.e("no calendar app: " + e.getMessage());
		}
	}

	public static void stopTimer(Timer _timer) {
		if (_timer != null) {
			_timer.cancel();
			_timer.purge();
		}
	}

	/**
	 * Removes the characters a file name may not hold.
	 */
	public static String removeInvalidCharsForScreenshots(String _strName) {
		return _strName.replaceAll("[\\\\/:*?\"<>|]", "");
	}

	/**
	 * Percent-encodes blanks and non-ASCII characters (e.g. umlauts) of a URL; everything else
	 * stays as it is.
	 */
	public static String convertURL(String _strUrl) {
		if (_strUrl == null) {
			return null;
		}
		StringBuilder sbUrl = new StringBuilder();
		for (int i = 0; i < _strUrl.length(); i++) {
			char c = _strUrl.charAt(i);
			if (c == ' ') {
				sbUrl.append("%20");
			} else if (c > 127) {
				int iEnd = Character.isHighSurrogate(c) && i + 1 < _strUrl.length() ? i + 2 : i + 1;
				try {
					for (byte b : _strUrl.substring(i, iEnd).getBytes("UTF-8")) {
						sbUrl.append(String.format("%%%02X", b & 0xff));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				i = iEnd - 1;
			} else {
				sbUrl.append(c);
			}
		}
		return sbUrl.toString();
	}
}
