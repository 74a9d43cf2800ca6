/*
 * Runs on the IntentService worker thread to upload log entries to a remote endpoint as a JSON
 * POST, gzip-compressed when configured. A START intent merges newly handed-over entries with any
 * batch persisted in SharedPreferences after an earlier failure, drops those the Configuration
 * refuses, caps the count, then sends; success clears the stored batch and failure overwrites it
 * with the current list. Settings, credentials and callbacks all come from TobitLogger's static
 * state, so TobitLogger.initialize must have run first. The nested Builder queues START intents
 * for the rest of the SDK.
 */
package com.Renrivo.android.log.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

public class LoggingService extends IntentService {

    // debug
    private static final String SERVER_URL_DEBUG = "http://qa.logging.example/log/v0.1/Log";
    // live
    private static final String SERVER_URL_LIVE = "https://live.logging.example/v0.1/Log";

    /**
     * Compared case-insensitively in onHandleIntent.
     */
    static final String INTENT_ACTION_START = "INTENT_ACTION_START";
    static final String INTENT_ACTION_STOP = "INTENT_ACTION_STOP";

    static final String INTENT_EXTRA_EXTRIES = "INTENT_EXTRA_EXTRIES";

    /**
     * SharedPreferences key holding the JSON of the last unsent batch.
     */
    static final String PREF_TOBIT_LOGGING_OLD_ENTRIES = "PREF_TOBIT_LOGGING_OLD_ENTRIES";

    /**
     * One Gson instance serves the request body as well as reading and writing the stored batch.
     */
    private Gson gson = new Gson();

    public LoggingService() {
        super(LoggingService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equalsIgnoreCase(LoggingService.INTENT_ACTION_START)) {
                    // start service
                    ArrayList<BaseBuilder> entries = new ArrayList<>();
                    // Without the extra, as with the Builder.start overload that takes no entries,
                    // the list stays empty and only stored entries are retried.
                    if (intent.hasExtra(LoggingService.INTENT_EXTRA_EXTRIES)) {
                        entries = intent.getParcelableArrayListExtra(LoggingService.INTENT_EXTRA_EXTRIES);
                    }

                    gson.toJson(entries);

                    // get old entries
                    ArrayList<BaseBuilder> serializedEntries = getOldEntries();

                    // getOldEntries returns null when nothing is stored. Old entries are appended
                    // after the new ones, which decides what the trimming below removes.
                    if (serializedEntries != null && serializedEntries.size() > 0) {
                        entries.addAll(serializedEntries);
                    }

                    // check entries, remove not needed entries to send
                    for (int i = 0; i < entries.size(); i++) {
                        // Removing shifts later elements left, so i-- makes the next pass re-check
                        // the same index.
                        if (!TobitLogger.getConfiguration().allowSending(entries.get(i).getLogLevel())) {
                            entries.remove(i);
                            i--;
                        }
                    }

                    // check entries, remove oldest entries
                    if (entries.size() > TobitLogger.getConfiguration().getMaxEntries()) {
                        // Trims from the end of the list, so stored entries go first: 230 entries
                        // with maxEntries 200 gives removeCount 30, removing indices 229 down to
                        // 200.
                        int removeCount = entries.size() - TobitLogger.getConfiguration().getMaxEntries();
                        for (int i = 0; i < removeCount; i++) {
                            entries.remove(entries.size() - 1);
                        }
                    }

                    // On failure the filtered, trimmed list replaces what was stored, so merged
                    // old entries are kept once rather than stored twice.
                    boolean result = sendEntries(entries);
                    if (result) {
                        deleteOldEntries();
                    } else {
                        saveOldEntries(entries);
                    }
                } else if (intent.getAction().equalsIgnoreCase(LoggingService.INTENT_ACTION_STOP)) {
                    // stop service
                    deleteOldEntries();
                }
            }
        }
    }

    /**
     * Returns true when the batch counts as handled, which the caller uses to clear storage.
     * onSend fires before any check, so it is reported even when a network check then returns
     * false without onSendFailed.
     */
    private boolean sendEntries(ArrayList<BaseBuilder> entries) {

        // callback
        if (TobitLogger.getStatusCallbacks() != null) {
            TobitLogger.getStatusCallbacks().onSend(entries);
        }

        // allowPrintSend ignores its argument, hence null.
        boolean printSend = TobitLogger.getConfiguration().allowPrintSend(null);

        // Either connectivity failure returns false, so the caller stores the entries for a later
        // run.
        if (TobitLogger.getConfiguration().getNetworkType() == Configuration.NETWORK_TYPE.WLAN) {
            if (!Utils.isWifiConnected(this)) {
                if (printSend) {
                    Log.i(TobitLogger.class.getSimpleName(), "Cant send: Reason --> OnlyWIFI allowed");
                }
                return false;
            }
        } else if (TobitLogger.getConfiguration().getNetworkType() == Configuration.NETWORK_TYPE.ALWAYS) {
            if (!Utils.isConnected(this)) {
                if (printSend) {
                    Log.i(TobitLogger.class.getSimpleName(), "Cant send: Reason --> Not connected");
                }
                return false;
            }
        }

        boolean result = false;
        HttpURLConnection urlConnection = null;

        String strEntries = gson.toJson(entries);

        try {
            if (printSend) {
                Log.i(TobitLogger.class.getSimpleName(), "---> POST " + getServerURL() + " :" + strEntries);
            }

            URL url = new URL(getServerURL());
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("POST");

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // GZIP
            if (TobitLogger.getConfiguration().useGZIP()) {
                // Declared only when the body below is really compressed; both branches read the
                // same useGZIP flag.
                urlConnection.setRequestProperty("Content-Encoding", "gzip");
            }

            urlConnection.setRequestProperty("Accept-Encoding", "gzip");

            urlConnection.setRequestProperty("Connection", "Keep-Alive");

            urlConnection.setRequestProperty("X-ApplicationGuid", TobitLogger.getApplicationUUID());
            // The key is the MD5 value TobitLogger derived from the application UUID and device
            // ID.
            urlConnection.setRequestProperty("X-Api-Key", TobitLogger.getApiToken());
            if(TobitLogger.getConfiguration().getIdentifier() != null) {
                urlConnection.setRequestProperty("X-Identifier", TobitLogger.getConfiguration().getIdentifier());
            }
            // Format: AppName/appVersion (Android release) deviceID.
            urlConnection.setRequestProperty("User-Agent", TobitLogger.getAppName() + "/" + TobitLogger.getAppVersion()
                    + " (Android " + Build.VERSION.RELEASE + ") " + TobitLogger.getDeviceID());

            byte[] writebytes;
            if (TobitLogger.getConfiguration().useGZIP()) {
                writebytes = gzip(strEntries.getBytes());
            } else {
                writebytes = strEntries.getBytes();
            }
            // Length of the bytes actually written, i.e. the compressed size when gzip is on.
            urlConnection.addRequestProperty("Content-length", "" + writebytes.length);

            OutputStream os = urlConnection.getOutputStream();
            // The finally closes the stream even if write throws; that exception then reaches the
            // outer catch.
            try {
                os.write(writebytes);
            } finally {
                os.close();
            }

            urlConnection.connect();

            // getResponseCode waits for the server reply; the connection is released in the
            // finally below whenever it was opened.
            int responseCode = urlConnection.getResponseCode();

            if (printSend) {
                Log.i(TobitLogger.class.getSimpleName(), "<--- POST " + responseCode + " ->" + getServerURL() + " :" + strEntries);
            }

            // 200, 201, 400 and 403 all count as handled: onSendSuccess fires and true makes the
            // caller delete storage, so these entries are not retried. Any other code keeps them
            // for a retry.
            if (responseCode == 200 || urlConnection.getResponseCode() == 201 || urlConnection.getResponseCode() == 400 || urlConnection.getResponseCode() == 403) {
                if (TobitLogger.getStatusCallbacks() != null) {
                    TobitLogger.getStatusCallbacks().onSendSuccess(responseCode, entries);
                }
                result = true;
            } else {
                if (TobitLogger.getStatusCallbacks() != null) {
                    TobitLogger.getStatusCallbacks().onSendFailed(entries);
                }
            }

        } catch (Exception ex) {
            // Any failure here, such as I/O or gzip errors, reports onSendFailed and leaves result
            // false.
            ex.printStackTrace();

            if (TobitLogger.getStatusCallbacks() != null) {
                TobitLogger.getStatusCallbacks().onSendFailed(entries);
            }

            if (printSend) {
                Log.e(TobitLogger.class.getSimpleName(), "<--- POST ERROR " + getServerURL() + " :" + strEntries);
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    /**
     * Compresses the whole input in memory.
     */
    private byte[] gzip(byte[] input) throws IOException {
        GZIPOutputStream gzipOS = null;
        byte[] result = null;
        boolean isClosed = false;
        try {
            ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
            gzipOS = new GZIPOutputStream(byteArrayOS);
            gzipOS.write(input);
            gzipOS.flush();
            // Closing finishes the gzip stream and writes its trailer, so toByteArray must come
            // after it; the flag prevents closing twice.
            gzipOS.close();
            isClosed = true;
            result = byteArrayOS.toByteArray();
        } finally {
            // Reached unclosed only when write or flush threw; the close error is swallowed so the
            // original exception propagates.
            if (isClosed == false && gzipOS != null) {
                try {
                    gzipOS.close();
                } catch (Exception ex1) {
                    // ignore errors while closing
                }
            }
        }

        return result;
    }


    /**
     * Returns null when nothing is stored; the TypeToken keeps the generic element type so Gson
     * builds BaseBuilder items. Malformed stored JSON makes fromJson throw, and that is not caught
     * here.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<BaseBuilder> getOldEntries() {

        ArrayList<BaseBuilder> entries = null;

        String oldEntries = null;

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            oldEntries = mPrefs.getString(LoggingService.PREF_TOBIT_LOGGING_OLD_ENTRIES, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (oldEntries != null) {
            Type type = new TypeToken<ArrayList<BaseBuilder>>() {
            }.getType();
            entries = gson.fromJson(oldEntries, type);
        }

        return entries;
    }

    private void deleteOldEntries() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.remove(LoggingService.PREF_TOBIT_LOGGING_OLD_ENTRIES);
        // commit writes synchronously on this worker thread, so the next intent sees the change.
        ed.commit();
    }

    private void saveOldEntries(ArrayList<BaseBuilder> entries) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = mPrefs.edit();
        // Stores the whole list as one JSON string, replacing any earlier value.
        ed.putString(LoggingService.PREF_TOBIT_LOGGING_OLD_ENTRIES, gson.toJson(entries));
        ed.commit();
    }

    private String getServerURL() {
        String result;

        // testServer selects the QA URL, otherwise the live one is used.
        if (TobitLogger.getConfiguration().isTestServer()) {
            result = LoggingService.SERVER_URL_DEBUG;
        } else {
            result = LoggingService.SERVER_URL_LIVE;
        }

        return result;
    }

    /*
        Helper Class to start & stop logging Service
     */
    public static class Builder {

        /**
         * Queues a START without entries, which only retries stored ones. The equality test means
         * only a level of exactly DISABLE suppresses it; it needs TobitLogger.initialize first.
         */
        public static void start(Context context) {
            if (TobitLogger.getConfiguration().getSendingLevel() != Configuration.SENDING_LEVEL_DISABLE) {
                Intent intent = new Intent(context, LoggingService.class);
                intent.setAction(LoggingService.INTENT_ACTION_START);
                context.startService(intent);
            }
        }

        public static void start(Context context, ArrayList<BaseBuilder> entries) {
            if (TobitLogger.getConfiguration().getSendingLevel() != Configuration.SENDING_LEVEL_DISABLE) {

				// copy entries list (onSendToServiceEntries)
				ArrayList<BaseBuilder> clonedEntries = new ArrayList<BaseBuilder>(entries);

				// The callback and the intent get the same copy, so the caller can change its own
				// list afterward without affecting either.
				if (TobitLogger.getStatusCallbacks() != null) {
                    TobitLogger.getStatusCallbacks().onSendToServiceEntries(clonedEntries);
                }

                Intent intent = new Intent(context, LoggingService.class);
                intent.setAction(LoggingService.INTENT_ACTION_START);

                Bundle bundle = new Bundle();
                // Travels as a parcelable extra, so BaseBuilder must be Parcelable.
                bundle.putParcelableArrayList(LoggingService.INTENT_EXTRA_EXTRIES, clonedEntries);
                intent.putExtras(bundle);

                context.startService(intent);
            }
        }

        /**
         * stopService asks the system to stop the service; the intent is not delivered to
         * onHandleIntent.
         */
        public static void stop(Context context) {
            Intent intent = new Intent(context, LoggingService.class);
            intent.setAction(LoggingService.INTENT_ACTION_STOP);
            context.stopService(intent);
        }
    }

}
