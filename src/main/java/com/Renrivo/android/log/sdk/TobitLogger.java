/*
 * Global, static entry point of the SDK: initialize stores the context, creates the shared Tracker
 * with its Configuration, reads the app's identity from manifest metadata and derives the device
 * ID and API token. Package-private getters expose this state to LoggingService and the rest of
 * the SDK; getConfiguration dereferences the tracker, so initialize must have run first. Callers
 * may register one IStatusCallbacks that each send reports to.
 */
package com.Renrivo.android.log.sdk;

import android.content.Context;

import com.Renrivo.android.log.sdk.exceptions.EmptyMetaDataException;
import com.Renrivo.android.log.sdk.exceptions.NotInitializedException;

import java.util.UUID;

public class TobitLogger {

    private static Context mContext;

    private static String applicationUUID;
    private static String appName;
    private static int appVersion;

    private static String deviceID;
    private static String apiToken;

    private static String sessionUID;

    private static Tracker tracker;

    private static IStatusCallbacks statusCallbacks;

    public static void initialize(Context context) throws EmptyMetaDataException {
        // Runs once per process: later calls, with any context, are ignored while mContext is set.
        if (mContext == null) {
            mContext = context;
            // A fresh random session ID for this process.
            sessionUID = UUID.randomUUID().toString();
            tracker = new Tracker();
            // The tracker both holds the configuration and listens to it, so changes to sending
            // level, flush mode or flush time reach it.
            tracker.setConfiguration(new Configuration(tracker));

            // get application uuid & app name
            applicationUUID = Utils.getMetaData(mContext, "com.Renrivo.android.log.sdk.AppUUID");
            appName = Utils.getMetaData(mContext, "com.Renrivo.android.log.sdk.AppName");

            // Blank or whitespace-only metadata counts as missing.
            if (applicationUUID == null || applicationUUID.trim().length() == 0
                    || appName == null || appName.trim().length() == 0) {
                throw new EmptyMetaDataException("declare com.Renrivo.android.log.sdk.AppUUID and com.Renrivo.android.log.sdk.AppName in your manifest");
            }

            appVersion = Utils.getAppVersion(mContext);

            // get device id
            deviceID = Utils.getDeviceUUID(mContext);

            // get api token
            apiToken = Utils.md5(applicationUUID + "-" + deviceID);
        }
    }

    static String getSessionUID() {
        return sessionUID;
    }

    static Context getContext() {
        return mContext;
    }

    /**
     * Throws NullPointerException before initialize, unlike getTracker, which throws
     * NotInitializedException.
     */
    static Configuration getConfiguration() {
        return tracker.getConfiguration();
    }

    static IStatusCallbacks getStatusCallbacks() {
        return statusCallbacks;
    }

    static String getApplicationUUID() {
        return applicationUUID;
    }

    static String getAppName() {
        return appName;
    }

    static int getAppVersion() {
        return appVersion;
    }

    static String getDeviceID() {
        return deviceID;
    }

    static String getApiToken() {
        return apiToken;
    }

    public static Tracker getTracker() throws NotInitializedException {
        if (tracker == null) {
            throw new NotInitializedException();
        }
        return tracker;
    }

    public static void allowLogging(boolean allow) {
        // Only false has an effect: it sets sendingLevel to DISABLE, which Builder.start checks
        // and allowSending refuses for every level; passing true does not restore a previous
        // level.
        if (!allow) {
            tracker.getConfiguration().setSendingLevel(Configuration.SENDING_LEVEL_DISABLE);
        }
    }

    /***
     * set IStatusCallbacks
     * @param statusCallback {@link IStatusCallbacks}
     */
    public static void setStatusCallbacks(IStatusCallbacks statusCallback) {
        // May be null; every call site checks before invoking it.
        statusCallbacks = statusCallback;
    }

}
