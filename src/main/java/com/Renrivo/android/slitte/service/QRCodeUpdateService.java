/*
 * Redraws every home-screen widget of WidgetProvider with a QR code and a click target. A
 * background task fetches the UTC time from TimeManager. On the main thread the code then builds
 * the QR content, renders it as a 400x400 bitmap and pushes it with the user name to each widget.
 * When a user name is saved, the code encodes an account value from location id, person id and
 * time, otherwise a fixed site link built from two string resources. The service stops itself
 * right after scheduling this work.
 */
package com.Renrivo.android.slitte.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.QRCodeValueGenerator;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.manager.TimeManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.widget.WidgetProvider;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.io.ByteArrayOutputStream;

public class QRCodeUpdateService extends Service {
    public static String INTENT_BEACON_MESSAGE = "INTENT_BEACON_MESSAGE";

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.enter();
        // Below this version no widget is touched and the service just stops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            final AppWidgetManager appwidgetmanager = AppWidgetManager.getInstance(this);
            final ComponentName thiswidget = new ComponentName(this, WidgetProvider.class);
            // Widget ids are read once before the task runs, so widgets added in the meantime are
            // not updated this time.
            final int[] allwidgetsids = appwidgetmanager.getAppWidgetIds(thiswidget);
            TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, Long>() {
                @Override
                protected Long doInBackground(String... params) {
                    // Runs off the main thread; the result becomes the generator's Timestamp.
                    return TimeManager.getInstance().getUTCTime();
                }

                @Override
                protected void onPostExecute(Long _value) {
                    // onPostExecute runs on the main thread. The generator's fields only matter
                    // when a saved user name selects encodeForAccount below.
                    QRCodeValueGenerator qrgenerator = new QRCodeValueGenerator();
                    qrgenerator.LocationID = getResources().getInteger(R.integer.locationid);
                    qrgenerator.PersonID = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_PRIVATE_PERSONID", null);
                    qrgenerator.Timestamp = _value;

                    // This content is used while no user name is saved.
                    String qrCodeValue = "http://qr.example/qr/?q=" + getResources().getString(R.string.site_id1) + "-" + getResources().getString(R.string.site_id2);

                    Intent activityIntent = new Intent(QRCodeUpdateService.this, SlitteSplashScreenActivity.class);
                    String userName = Preferences.getPreference(
                            SlitteApp.getAppContext(), "PREF_SAVED_USER_NAME", null);
                    if(userName != null){
                        // Only with a saved user name do the QR content, the intent action and the
                        // name extra change.
                        qrCodeValue = qrgenerator.encodeForAccount();
                        activityIntent.setAction("com.Renrivo.android.slitte.SPLASH_INTENT_QR_CODE");
                        activityIntent.putExtra("INTENT_USERNAME_DATA", userName);
                    }
                    Bitmap qrcode = BarcodeUtils.createQRCode(qrCodeValue, 400, 400);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value has no effect. The same bytes go into
                    // the click intent, so the opened activity receives the image shown on the
                    // widget.
                    qrcode.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    activityIntent.putExtra("INTENT_QR_CODE_DATA", byteArray);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and
                    // replaces its extras, so the newest QR bytes and name reach the activity.
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            QRCodeUpdateService.this,
                            0, activityIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    for(int widgetid : allwidgetsids){
                        RemoteViews remoteviews = new RemoteViews(getPackageName(), R.layout.widget_layout);
                        remoteviews.setImageViewBitmap(R.id.ivQRCodeWidget, qrcode);
                        remoteviews.setOnClickPendingIntent(R.id.llWidgetContainer, pendingIntent);
                        // An empty string clears a name left over from an earlier update.
                        remoteviews.setTextViewText(R.id.tvQRCodeUserName, userName != null ? userName : "");
                        remoteviews.setTextColor(R.id.tvQRCodeUserName, Color.DKGRAY);
                        appwidgetmanager.updateAppWidget(widgetid, remoteviews);
                    }

                    //Display Notification Welcome if enabled for Beaconsupport
                    if(SlitteApp.isShownBeaconNoti() && !SlitteApp.isDeleteBeaconNoti()) {
                        // The same bitmap is used for the welcome notification when those flags
                        // allow it.
                        NotificationManager.getInstace().showWelcomeNoti(qrcode);
                    }
                }
            }, "");

        }
        // stopSelf is called right after the task is scheduled, not when it finishes. The widget
        // update relies on the AsyncTask completing afterwards in the process.
        super.onStartCommand(intent, flags, startId);
        stopSelf();
        // A killed service is not restarted.
        return START_NOT_STICKY;
    }
}
