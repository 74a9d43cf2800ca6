package com.Renrivo.android.slitte.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;

/**
 * This is an implementation of {@link AppWidgetProvider
 * AppWidgetProvider} for our widgets.
 * The widget only needs repetitive updates every five minutes, done by the
 * service {@link QRCodeUpdateService QRCodeUpdateService}. Therefore we just
 * schedule a repeating alarm that starts the service.
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * 1000 ms * 60 * 5 = 300000 ms, so five minutes.
     */
    public static long QR_CODE_UPDATE_INTERVAL = (1000 * 60 * 5); // 5 min

    @Override
    public void onEnabled(Context context) {
        Logger.enter();
        Intent intent = new Intent(context, QRCodeUpdateService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent every time, so a
        // repeated schedule replaces the earlier alarm instead of adding another.
        PendingIntent pending = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // The first run is due at once; elapsed realtime keeps counting in deep sleep, and WAKEUP
        // wakes the device to start the service.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(), QR_CODE_UPDATE_INTERVAL,
                pending);
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Logger.enter();
        Intent intent = new Intent(context, QRCodeUpdateService.class);
        PendingIntent pending = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // Same schedule as onEnabled; since the PendingIntent matches, each update just resets the
        // existing repeating alarm.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(), QR_CODE_UPDATE_INTERVAL,
                pending);
    }

    @Override
    public void onDisabled(Context context) {
        Logger.enter();
        // The welcome notification schedules the same alarm; it stays while that is shown.
        if (!SlitteApp.isShownBeaconNoti() || SlitteApp.isDeleteBeaconNoti()) {
            Intent intent = new Intent(context, QRCodeUpdateService.class);
            PendingIntent pending = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarm = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);

            // The last widget is gone, so the repeating alarm is no longer needed.
            alarm.cancel(pending);
        }
        super.onDisabled(context);
    }
}
