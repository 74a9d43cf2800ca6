/*
 * Downloads an APK, named by the first argument, from a fixed base URL into the download folder on
 * external storage on a background thread, then opens the system installer for it. onPreExecute
 * builds an update notification, and doInBackground publishes whole-percent progress as strings.
 * onProgressUpdate turns each string into a progress bar and, if a callback was given, a callback
 * value, and it cancels the notification at 100. onPostExecute shows an error toast when the
 * resulting path is null and cancels the notification in every case.
 */
package com.Renrivo.android.slitte.network;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class APKDownloader extends AsyncTask<String, String, String> {
    /**
     * The app name passed to execute is appended directly to this base to form the download URL.
     */
    private static String APK_HOME_URL = "https://apks.example/";
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    /**
     * Every notify and cancel call uses this same ID, so progress updates replace one notification
     * instead of stacking new ones.
     */
    private int UPDATE_NOTIFICATION_ID = 646;
    private IValueCallback<Integer> m_callback;

    public APKDownloader() {
        super();
    }

    /**
     * The callback receives each published progress percentage on the main thread.
     */
    public APKDownloader(IValueCallback<Integer> _callback) {
        m_callback = _callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        notificationManager = (NotificationManager) SlitteApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(SlitteApp.getAppContext());
        builder.setContentTitle("Update");
        // On API 21 and above, a resource integer picks the small icon, and a large icon and an
        // accent color are added; older versions get only the push small icon.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            if (SlitteApp.getAppContext().getResources().getInteger(R.integer.icontransparence) == 1)
                builder.setSmallIcon(R.drawable.push);
            else
                builder.setSmallIcon(R.drawable.push_chayns);
            builder.setLargeIcon(BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), R.drawable.icon_96x96));
            builder.setColor(ColorManager.getINSTANCE().getColor(1.0f));
        } else
            builder.setSmallIcon(R.drawable.push);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

        // values[0] is always a whole-percent string built in doInBackground, so parseInt gets
        // only digits.
        if (m_callback != null)
            m_callback.callback(Integer.parseInt(values[0]));
        int progress = Integer.parseInt(values[0]);

        // Below 100, the notification shows a determinate bar out of 100; at 100 the download is
        // complete and the notification is removed.
        if (progress < 100) {
            builder.setProgress(100, progress, false);
            notificationManager.notify(UPDATE_NOTIFICATION_ID, builder.build());
        } else
            notificationManager.cancel(UPDATE_NOTIFICATION_ID);
    }

    @Override
    protected void onPostExecute(String result) {

        // A null result means that a bad URL, a failed connection, a missing or zero content
        // length, or an exception stopped the download.
        if (result == null)
            Toast.makeText(SlitteApp.getAppContext(), SlitteApp.getAppContext().getString(R.string.ticker_update_error), Toast.LENGTH_SHORT).show();

        // Cancelled here as well, because a download that stops before reaching 100 percent would
        // otherwise leave the progress notification on screen.
        notificationManager.cancel(UPDATE_NOTIFICATION_ID);
        super.onPostExecute(result);
    }

    @Override
    protected String doInBackground(String... params) {
        String retval = null;
        // Only the first parameter is used; it is both the URL suffix and the file name saved on
        // disk.
        String appname = params[0];
        URL url = null;

        try {
            url = new URL(APK_HOME_URL + appname);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (url != null) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (connection != null) {
                FileOutputStream fos = null;
                InputStream inputStream = null;
                try {
                    connection.setRequestMethod("GET");
                    connection.connect();

                    // retval is set to the target path before any bytes arrive; the failure paths
                    // later reset it to null.
                    String PATH = Environment.getExternalStorageDirectory() + "/download/";
                    File file = new File(PATH);
                    file.mkdirs();
                    retval = PATH + appname;
                    File outputFile = new File(file, appname);
                    fos = new FileOutputStream(outputFile);
                    int lengthOfFile = connection.getContentLength();
                    inputStream = connection.getInputStream();
                    // Without a positive content length, progress cannot be computed, so nothing
                    // is read and the result is null.
                    if (lengthOfFile > 0) {
                        byte[] buffer = new byte[1024];
                        int read;
                        long total = 0;
                        int totalProgress;
                        int oldProgressPublished = -1;

                        while ((read = inputStream.read(buffer)) != -1) {
                            total += read;

                            // Progress is counted in tenths of a percent and is published only
                            // when it lands on a whole percent not yet sent. For a 2000-byte file,
                            // 1024 bytes give 512 and nothing is sent, while the full 2000 bytes
                            // give 1000 and publish 100.
                            totalProgress = (int) ((total * 1000) / lengthOfFile);
                            if (totalProgress % 10 == 0 && totalProgress != oldProgressPublished) {
                                publishProgress("" + totalProgress / 10);
                                oldProgressPublished = totalProgress;
                            }

                            fos.write(buffer, 0, read);
                        }
                        fos.close();
                        inputStream.close();

                        // Opens the saved file with the package-archive type so the installer
                        // handles it; the new-task flag is required because the app context is not
                        // an activity.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(retval)), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SlitteApp.getAppContext().startActivity(intent);
                    } else
                        retval = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    retval = null;
                } finally {
                    // On success the streams are already closed; closing them again here covers
                    // the paths where an exception skipped the earlier close.
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return retval;
    }
}
