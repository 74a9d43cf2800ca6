/*
 * Handles taps on beacon notifications by routing them either into the running app or through the
 * splash screen. When an activity is in the foreground, a positive action code in the extras, with
 * its string parameter, is posted as an OnSelectTapEvent on the EventBus. Otherwise the splash
 * screen is started with the broadcast's action name, the code and the parameter so it can act on
 * the request. A missing or non-positive code only brings the app forward when no activity is in
 * the foreground, and does nothing otherwise.
 */
package com.Renrivo.android.slitte.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

public class BeaconNotiBroadcastReceiver extends BroadcastReceiver{

    public static final String INTENT_ACTION_BEACON_NOTI = "com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI";
    public static final String INTENT_EXTRA_BEACON_NOTI_ACTION = "INTENT_EXTRA_BEACON_NOTI_ACTION";
    public static final String INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM = "INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM";

    @Override
    public void onReceive(Context _context, Intent intent) {

        int action = intent.getIntExtra(INTENT_EXTRA_BEACON_NOTI_ACTION, 0);
        if (action > 0) {
            String param = intent.getStringExtra(INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM);
            if (SlitteApp.isActivityInForground()) {
                EventBus.getInstance().post(new OnSelectTapEvent(param, null));
            } else {
                Intent splashScreenIntent = new Intent(SlitteApp.getAppContext(), SlitteSplashScreenActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than from an activity.
                splashScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                splashScreenIntent.setAction(INTENT_ACTION_BEACON_NOTI);
                splashScreenIntent.putExtra(INTENT_EXTRA_BEACON_NOTI_ACTION, action);
                splashScreenIntent.putExtra(INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM, param);
                SlitteApp.getAppContext().startActivity(splashScreenIntent);
            }
        } else {
            if (!SlitteApp.isActivityInForground()) {
                Intent splashScreenIntent = new Intent(SlitteApp.getAppContext(), SlitteSplashScreenActivity.class);
                splashScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SlitteApp.getAppContext().startActivity(splashScreenIntent);
            }
        }

    }
}
