/*
 * Lazily creates one shared wrapper around the logging SDK's Tracker and forwards log, flush and
 * save calls to it. The tracker is set up only when logging is enabled in the settings or the
 * internal-logging preference is on. Otherwise tracker stays null, and log(), forceSend() and
 * save() do nothing. clearInstance() drops the singleton, so the next getINSTANCE() reads the
 * settings and preferences again.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.log.sdk.BaseBuilder;
import com.Renrivo.android.log.sdk.Configuration;
import com.Renrivo.android.log.sdk.TobitLogger;
import com.Renrivo.android.log.sdk.Tracker;
import com.Renrivo.android.log.sdk.exceptions.EmptyMetaDataException;
import com.Renrivo.android.log.sdk.exceptions.NotInitializedException;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

public class LoggingManager
{
    private static LoggingManager INSTANCE;

    private Tracker tracker;

    public static LoggingManager getINSTANCE()
    {
        // Lazy creation; the first caller pays for the SDK setup done in the constructor.
        if (INSTANCE == null)
        {
            INSTANCE = new LoggingManager();
        }
        return INSTANCE;
    }

    private LoggingManager()
    {
        this.initTobitLogger();
    }

    private void initTobitLogger()
    {
        if (SettingsManager.getINSTANCE().getLogging().isEnabled() ||
            Preferences.getPreference(SlitteApp.getAppContext(), "PREF_INTERNAL_LOGGING", false))
        {
            // The two steps catch their errors separately. A failed initialize makes getTracker
            // throw as well, which leaves tracker null and turns the logging calls into no-ops.
            try
            {
                TobitLogger.initialize(SlitteApp.getAppContext());
            }
            catch (EmptyMetaDataException e)
            {
                e.printStackTrace();
            }

            try
            {
                tracker = TobitLogger.getTracker();
            }
            catch (NotInitializedException e)
            {
                e.printStackTrace();
            }

            if (tracker != null)
            {
                // The sending level from the settings is applied only when internal logging is on;
                // otherwise the SDK keeps its own level.
                if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_INTERNAL_LOGGING", false))
                {
                    tracker.getConfiguration().setSendingLevel(SettingsManager.getINSTANCE().getLogging().getLevel());
                }

                // Events are flushed by count. The identifier is the site id, and the test-server
                // switch follows the debug preference.
                tracker.getConfiguration().setFlushMode(Configuration.FLUSH_MODE_COUNT);
                tracker.getConfiguration().setDebugMode(false);
                tracker.getConfiguration().setIdentifier(SlitteApp.getSiteID());
                tracker.getConfiguration().setTestServer(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false));
            }
        }
    }

    public void clearInstance(){
        // Only the static reference is cleared. Callers holding the old instance keep its tracker,
        // and the next getINSTANCE() builds a new instance.
        INSTANCE = null;
    }

    public void log(BaseBuilder builder)
    {
        if (tracker != null && builder != null)
        {
            // A null builder is ignored instead of being passed to the SDK.
            tracker.send(builder);
        }
    }

    public void forceSend()
    {
        if (tracker != null)
            tracker.forceSend();
    }

    public void save()
    {
        // Saves through the application context, so it works without an activity.
        if (tracker != null)
            tracker.save(SlitteApp.getAppContext());
    }
}
