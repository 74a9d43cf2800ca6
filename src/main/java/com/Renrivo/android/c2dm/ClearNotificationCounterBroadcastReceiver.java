/*
 * Handles the delete intent of push notifications by removing the stored notification list from
 * preferences, so getAllNotifications then returns an empty list and new pushes restart at index
 * 0.
 */
package com.Renrivo.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.Preferences;

public class ClearNotificationCounterBroadcastReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context _context, Intent _intent) {
        Logger.enter();
        Logger.d("Loesche Notification Counter");
        Preferences.removePreference(_context, "PREFERENCES_NOTIFICATION_MESSAGES");
    }
}
