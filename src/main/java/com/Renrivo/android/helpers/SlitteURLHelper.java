/*
 * Expands the ##name## placeholders in a URL template with device, app, login, location and theme
 * values, matching the names case-insensitively. replaceURLParams applies one regex replacement
 * per placeholder in a fixed order and then strips any placeholder still left. Missing values
 * become empty strings or fixed defaults; a null input returns null. The enum has one constant and
 * the method is static, so no instance state is involved.
 */
package com.Renrivo.android.helpers;

import android.os.Build;
import android.text.TextUtils;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;

@SuppressWarnings("SpellCheckingInspection")
public enum SlitteURLHelper {

    INSTANCE;

    /**
     * In replaceAll, $ and \ in the replacement have special meaning; the name values pass through
     * Matcher.quoteReplacement so they are inserted literally.
     */
    public static String replaceURLParams(String _strUrl) {
        Logger.enter();
        String strNewUrl = null;

        if (_strUrl != null) {
            Logger.i("Old URL: " + _strUrl);

            strNewUrl = _strUrl;

            strNewUrl = strNewUrl.replaceAll("(?i)##proflag##", "0");

            // A null identifier becomes empty, so ##udid## and ##tid## are removed rather than
            // filled; both get the same value.
            String strDeviceID = DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext());
            if (strDeviceID == null) {
                strDeviceID = "";
            }

            strNewUrl = strNewUrl.replaceAll("(?i)##udid##", strDeviceID);

            strNewUrl = strNewUrl.replaceAll("(?i)##tid##", strDeviceID);

            strNewUrl = strNewUrl.replaceAll("(?i)##version##", String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext())));

            try {
                // URL-encoded, so "My App" becomes "My+App"; on the encoding exception the
                // placeholder stays and the final strip removes it.
                String strAppName = URLEncoder.encode(SlitteApp.getAppContext().getString(R.string.location_name), "UTF-8");
                strNewUrl = strNewUrl.replaceAll("(?i)##appname##", strAppName);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            // Filled with the Android SDK level number.
            strNewUrl = strNewUrl.replaceAll("(?i)##iosversion##", String.valueOf(android.os.Build.VERSION.SDK_INT));
            strNewUrl = strNewUrl.replaceAll("(?i)##siteid##", SlitteApp.getAppContext().getString(R.string.site_id1) + "-" + SlitteApp.getAppContext().getString(R.string.site_id2));

            String strFBFirstname = LoginManager.getInstance().getFirstName();
            String strFBLastname = LoginManager.getInstance().getLastName();
            if (strFBFirstname == null) {
                strFBFirstname = "";
            }

            if (strFBLastname == null) {
                strFBLastname = "";
            }

            strNewUrl = strNewUrl.replaceAll("(?i)##facebookname##", Matcher.quoteReplacement(strFBFirstname));

            // With both names empty the result is empty instead of a lone space; a first name
            // "Ann" alone gives "Ann " with a trailing space.
            if (TextUtils.isEmpty(strFBFirstname) && TextUtils.isEmpty(strFBLastname)) {
                strNewUrl = strNewUrl.replaceAll("(?i)##FacebookUsername##", "");
            } else {
                strNewUrl = strNewUrl.replaceAll("(?i)##FacebookUsername##", Matcher.quoteReplacement(strFBFirstname + " " + strFBLastname));
            }

            String strFBID = LoginManager.getInstance().getFBID();
            if (strFBID == null) {
                strFBID = "";
            }

            String strFBTocken = LoginManager.getInstance().getFBAccessToken();
            if (strFBTocken == null) {
                strFBTocken = "";
            }

            strNewUrl = strNewUrl.replaceAll("(?i)##fbtoken##", strFBTocken);

            if (SettingsManager.getINSTANCE().getFacebookID() != null) {
                strNewUrl = strNewUrl.replaceAll("(?i)##fbPageId##", SettingsManager.getINSTANCE().getFacebookID());
            } else {
                strNewUrl = strNewUrl.replaceAll("(?i)##fbPageId##", "");
            }

            strNewUrl = strNewUrl.replaceAll("(?i)##os##", "Android");
            strNewUrl = strNewUrl.replaceAll("(?i)##colorscheme##", "" + SlitteApp.getColorSchemeID(SlitteApp.getDefaultColorSchemeColor()));

            strNewUrl = strNewUrl.replaceAll("(?i)##personid##", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_PRIVATE_PERSONID", ""))
                    .replaceAll("(?i)##facebookid##", strFBID)
                    .replaceAll("(?i)##facebookconnect##", "")
                    .replaceAll("(?i)##norefresh##", "");

            strNewUrl = strNewUrl.replaceAll("(?i)##displaysize##", Double.toString(StaticMethods.getDisplaySize(SlitteApp.getAppContext())))
                    .replaceAll("(?i)##waitcursor=\\d*##", "")
                    .replaceAll("(?i)##captionbutton=.*?##", "")
                    .replaceAll("(?i)##usenfc##", "")
                    .replaceAll("(?i)##facebook-tobitcardlink##", "")
                    .replaceAll("(?i)##pro##", "0");

            // Without a stored location, both coordinates default to the string -1.0.
            strNewUrl = strNewUrl.replaceAll("(?i)##longitude##", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", "-1.0"));

            strNewUrl = strNewUrl.replaceAll("(?i)##latitude##", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", "-1.0"));

            strNewUrl = strNewUrl.replaceAll("(?i)##tobituserid##", "" + LoginManager.getInstance().getTobitUserID());

            strNewUrl = strNewUrl.replaceAll("(?i)##adminmode##", SlitteApp.isInUACGroup(1, true) ? "1" : "0");

            // Masks off the alpha byte and prints six hex digits: 0xFF3366CC gives 3366CC, and
            // 0xFF0000FF gives 0000FF.
            strNewUrl = strNewUrl.replaceAll("(?i)##color##", String.format("%06X", (0xFFFFFF & SlitteApp.getDefaultColorSchemeColor())));

            ColorManager.MODE mode = SettingsManager.getINSTANCE().getThemeMode();
            // A stored PREF_DARK_MODE_TEST preference overrides the theme mode from settings: true
            // forces dark, false forces light. Any mode other than LIGHT yields 1.
            if (Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST")) {
                if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false)) {
                    mode = ColorManager.MODE.DARK;
                } else {
                    mode = ColorManager.MODE.LIGHT;
                }
            }
            strNewUrl = strNewUrl.replaceAll("(?i)##colormode##", mode == ColorManager.MODE.LIGHT ? "0" : "1");

            // This must come last: it removes every placeholder still left, and being lazy it
            // keeps any text that lies between two of them.
            strNewUrl = strNewUrl.replaceAll("##.*?##", "");

            // keep the access token out of the log
            String strLogUrl = strNewUrl;
            // An empty token is skipped, because replacing the empty string would insert ***
            // between every character.
            if (!TextUtils.isEmpty(strFBTocken)) {
                strLogUrl = strLogUrl.replace(strFBTocken, "***");
            }
            Logger.i("New URL: " + strLogUrl);
        }

        return strNewUrl;
    }
}
