/*
 * setBadge finds the class name of the app's launch activity and broadcasts the count with the
 * package name and that class name, so the receiving launcher knows which icon to mark; clearBadge
 * sends a count of zero the same way. Nothing is sent when no launch activity can be found.
 */
package com.Renrivo.android.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the unread count on the app icon through the launcher's badge broadcast.
 */
public class BadgeUtils {

	private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
	private static final String EXTRA_BADGE_COUNT = "badge_count";
	private static final String EXTRA_BADGE_COUNT_PACKAGE_NAME = "badge_count_package_name";
	private static final String EXTRA_BADGE_COUNT_CLASS_NAME = "badge_count_class_name";

	public static void setBadge(Context _context, int _iCount) {
		String strLauncherClassName = getLauncherClassName(_context);
		// Without a launcher activity there is no icon to show the count on.
		if (strLauncherClassName == null) {
			return;
		}
		Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
		intent.putExtra(EXTRA_BADGE_COUNT, _iCount);
		intent.putExtra(EXTRA_BADGE_COUNT_PACKAGE_NAME, _context.getPackageName());
		intent.putExtra(EXTRA_BADGE_COUNT_CLASS_NAME, strLauncherClassName);
		_context.sendBroadcast(intent);
	}

	public static void clearBadge(Context _context) {
		setBadge(_context, 0);
	}

	private static String getLauncherClassName(Context _context) {
		// The package manager returns null here when the app declares no launcher activity.
		Intent launchIntent = _context.getPackageManager().getLaunchIntentForPackage(_context.getPackageName());
		if (launchIntent == null) {
			return null;
		}
		ComponentName component = launchIntent.getComponent();
		// A launch intent without an explicit component also gives null.
		return component != null ? component.getClassName() : null;
	}
}
