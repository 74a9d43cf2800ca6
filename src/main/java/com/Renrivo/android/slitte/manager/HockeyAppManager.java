/*
 * Registers the activity with the HockeyApp crash manager under the app's HockeyApp id, and lets
 * stored crash reports upload automatically without asking the user.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;

import com.Renrivo.android.slitte.SlitteApp;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class HockeyAppManager
{
    public static void checkForUpdates(Activity _activity)
    {
    }

    public static void checkForCrashes(Activity _activity)
    {
        CrashManager.register(_activity,
            SlitteApp.getHockeyAppID(),
            new CrashManagerListener()
            {
                @Override
                public boolean shouldAutoUploadCrashes()
                {
                    // Returning true makes the SDK send pending crash reports on its own, with no
                    // confirmation dialog.
                    return true;
                }
            });
    }
}
