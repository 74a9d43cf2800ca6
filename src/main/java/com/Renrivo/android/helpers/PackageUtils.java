/*
 * Asks the package manager which activities can handle an intent and returns the package names
 * behind them.
 */
package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
    public static final String SHARE_TEST_STRING = "Hey i'am a demo App";

    public static ArrayList<String> getShareAppsPackageName(@NonNull Context _context, @NonNull Intent _intent) {
        // Returns null, not an empty list, when nothing resolves. Entries without activity info or
        // a package name are skipped, and a package with several matching activities appears once
        // for each.
        ArrayList<String> retval = null;

        List<ResolveInfo> resolveInfos = _context.getPackageManager().queryIntentActivities(_intent, 0);
        if(resolveInfos != null && resolveInfos.size() > 0) {
            retval = new ArrayList<>();
            for(int i=0; i<resolveInfos.size(); i++) {
                ResolveInfo info = resolveInfos.get(i);
                if(info != null && info.activityInfo != null && info.activityInfo.packageName != null) {
                    retval.add(info.activityInfo.packageName);
                }
            }
        }
        return retval;
    }
}
