// Stand-in for hotchemi's android-rate library (hotchemi.android.rate.AppRate); the app calls
// setDialogStyle(int), which no served version has. monitor() counts launches and keeps the first
// launch's date in SharedPreferences; the rate dialog shows once both thresholds are met and until
// the user has either rated or declined.
package hotchemi.android.rate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

public final class AppRate {

    private static final String PREF_FILE_NAME = "android_rate_pref_file";
    private static final String PREF_KEY_INSTALL_DATE = "android_rate_install_date";
    private static final String PREF_KEY_LAUNCH_TIMES = "android_rate_launch_times";
    private static final String PREF_KEY_IS_AGREE_SHOW_DIALOG = "android_rate_is_agree_show_dialog";

    private static AppRate INSTANCE;

    private final Context m_context;
    private int m_installDays = 10;
    private int m_launchTimes = 10;
    private String m_title;
    private int m_messageResId;
    private int m_dialogStyle;

    private AppRate(Context context) {
        m_context = context.getApplicationContext();
    }

    public static AppRate with(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AppRate(context);
        }
        return INSTANCE;
    }

    public AppRate setInstallDays(int installDays) {
        m_installDays = installDays;
        return this;
    }

    public AppRate setLaunchTimes(int launchTimes) {
        m_launchTimes = launchTimes;
        return this;
    }

    public AppRate setTitle(String title) {
        m_title = title;
        return this;
    }

    public AppRate setMessage(int resId) {
        m_messageResId = resId;
        return this;
    }

    public AppRate setDialogStyle(int style) {
        m_dialogStyle = style;
        return this;
    }

    private SharedPreferences prefs() {
        return m_context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void monitor() {
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(PREF_KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(PREF_KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(PREF_KEY_LAUNCH_TIMES, prefs.getInt(PREF_KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    private boolean shouldShowRateDialog() {
        SharedPreferences prefs = prefs();
        long installDate = prefs.getLong(PREF_KEY_INSTALL_DATE, System.currentTimeMillis());
        return prefs.getBoolean(PREF_KEY_IS_AGREE_SHOW_DIALOG, true)
                && prefs.getInt(PREF_KEY_LAUNCH_TIMES, 0) >= m_launchTimes
                && System.currentTimeMillis() - installDate >= m_installDays * 24L * 60 * 60 * 1000;
    }

    /**
     * The library's dialog also has a Remind Me Later button backed by a remind interval. Here
     * there is only rate or decline, so once the thresholds are met each call shows the dialog
     * again until the user picks one of them.
     */
    public static boolean showRateDialogIfMeetsConditions(Activity activity) {
        if (INSTANCE == null || !INSTANCE.shouldShowRateDialog()) {
            return false;
        }
        INSTANCE.showRateDialog(activity);
        return true;
    }

    private void showRateDialog(final Activity activity) {
        new AlertDialog.Builder(activity, m_dialogStyle)
                .setTitle(m_title)
                .setMessage(m_messageResId)
                .setPositiveButton("Rate It Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                        prefs().edit().putBoolean(PREF_KEY_IS_AGREE_SHOW_DIALOG, false).apply();
                    }
                })
                .setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs().edit().putBoolean(PREF_KEY_IS_AGREE_SHOW_DIALOG, false).apply();
                    }
                })
                .show();
    }
}
