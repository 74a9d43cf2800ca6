/*
 * Returns the version code of the app's own package, read from the PackageManager, or 0 when the
 * package lookup fails.
 */
package com.Renrivo.android.slitte.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {

	public static int getVersionCode(Context _context) {
		int iVersionCode = 0;
		try {
			PackageInfo pinfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			iVersionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return iVersionCode;
	}
}
