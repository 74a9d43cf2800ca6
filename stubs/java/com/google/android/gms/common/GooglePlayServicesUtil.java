// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil.
// There is no Play services app behind the stand-ins that the user could install or update,
// so no error is user-recoverable and there is no dialog to offer.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;

public class GooglePlayServicesUtil {

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
