/*
 * Shows Crouton messages and posts a welcome notification built from beacon values stored through
 * the setters. The notification opens a broadcast to BeaconNotiBroadcastReceiver and carries a
 * wearable page showing a QR code bitmap. The setters must run before showWelcomeNoti, which reads
 * the fields while building. alarmIntent is the shared state: while it is null, the next showing
 * plays the default alerts, schedules a repeating alarm that starts QRCodeUpdateService, and
 * registers a receiver. When the notification is dismissed, that receiver cancels the alarm,
 * resets alarmIntent and unregisters itself.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;
import com.Renrivo.android.slitte.widget.WidgetProvider;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class NotificationManager {

    private static NotificationManager INSTANCE = null;
    private int m_beaconNotiAction;
    private String m_beaconNotiMessage;
    private String m_beaconNotiParam;
    private AlarmManager alarmMgr;
    private PendingIntent notiDeleteIntent;
    private PendingIntent alarmIntent;
    
    private static final String NOTI_DELETED_ACTION = "WELCOME_DELETED_INTENT";
    /**
     * Derived from the locationid integer resource, e.g. a locationid of 100 gives 5343; reusing
     * this one ID makes each post replace the previous welcome notification.
     */
    public static final int NOTI_WELCOME = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid) + 5243;


    private NotificationManager() {
        Logger.enter();
        alarmMgr = (AlarmManager) SlitteApp.getAppContext().getSystemService(Context.ALARM_SERVICE);
        
    	Intent intent = new Intent(NOTI_DELETED_ACTION);
    	// Built once and attached as the delete intent, so dismissing the notification broadcasts
    	// NOTI_DELETED_ACTION to the receiver below.
    	notiDeleteIntent = PendingIntent.getBroadcast(SlitteApp.getAppContext(), 0, intent, 0);
    }

    public static NotificationManager getInstace() {
        if (INSTANCE == null) {
            INSTANCE = new NotificationManager();
        }
        return INSTANCE;
    }

    public void showCrouton(Activity _activity, String _strMessage) {
        // Uses Style.INFO as the default.
        showCrouton(_activity, _strMessage, Style.INFO);
    }

    public void showCrouton(Activity _activity, String _strMessage, Style _style) {
        Logger.enter();

        Crouton.showText(_activity, _strMessage, _style);
    }

    public void setBeaconNotiMessage(String _message) {
        this.m_beaconNotiMessage = _message;
    }

    public void setBeaconNotiAction(int _action) {
        this.m_beaconNotiAction = _action;
    }

    public void setBeaconNotiParam(String _param) {
        this.m_beaconNotiParam = _param;
    }
	
	
	public void showWelcomeNoti(Bitmap _qrCode){

        Logger.enter();

        //Pending Intent
        Intent intentBroadcast = new Intent(SlitteApp.getAppContext(), BeaconNotiBroadcastReceiver.class);
        intentBroadcast.setAction("com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI");
        // Action and parameter are read at this moment; if their setters were never called they go
        // out as 0 and null.
        intentBroadcast.putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", this.m_beaconNotiAction);
        intentBroadcast.putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM", this.m_beaconNotiParam);
        // Request code 0 with FLAG_UPDATE_CURRENT means later calls overwrite the extras of the
        // same pending broadcast.
        PendingIntent pi = PendingIntent.getBroadcast(SlitteApp.getAppContext(), 0, intentBroadcast, PendingIntent.FLAG_UPDATE_CURRENT);
        
    	NotificationCompat.WearableExtender qrCodeExtender = new NotificationCompat.WearableExtender()
    		.setHintHideIcon(true)
			.setHintShowBackgroundOnly(true)
			.setHintAvoidBackgroundClipping(true)
			.setBackground(_qrCode);
    	
    	// Built only to serve as a second wearable page whose background is the QR code.
    	Notification qrPageNotification = new NotificationCompat.Builder(SlitteApp.getAppContext()).extend(qrCodeExtender).build();
    	
    	NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
																		.setHintHideIcon(true)
																		.setBackground(BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), R.drawable.icon_286x286))
																		.addPage(qrPageNotification);

        //Create Notification
        android.support.v4.app.NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(SlitteApp.getAppContext());
        notiBuilder.setContentTitle(SlitteApp.getAppContext().getResources().getString(R.string.location_name));
        notiBuilder.setTicker(this.m_beaconNotiMessage);
        notiBuilder.setContentText(this.m_beaconNotiMessage);
        notiBuilder.setWhen(System.currentTimeMillis());
		// Default sound, vibration and lights play only while no alarm is scheduled, so reposts
		// during an active alarm cycle update silently.
		if (alarmIntent == null) {
			notiBuilder.setDefaults(Notification.DEFAULT_ALL);
		}
        // On API 21 and later the small icon depends on the icontransparence resource being 1, and
        // a large icon and accent color are added.
        if (Build.VERSION.SDK_INT >= 21) {

			if(SlitteApp.getAppContext().getResources().getInteger(R.integer.icontransparence) == 1){
				notiBuilder.setSmallIcon(R.drawable.push);
			}
			else{
				notiBuilder.setSmallIcon(R.drawable.push_chayns);
			}

            notiBuilder.setLargeIcon(BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), R.drawable.icon_286x286));
            notiBuilder.setColor(ColorManager.getINSTANCE().getColor(1.0f));
        } else {
            notiBuilder.setSmallIcon(R.drawable.push);
        }
        // Not auto-cancelled, so tapping fires the broadcast without removing the notification;
        // only a dismissal triggers the delete intent.
        notiBuilder.setAutoCancel(false);
        notiBuilder.setContentIntent(pi);
        notiBuilder.extend(wearableExtender);
        notiBuilder.setDeleteIntent(notiDeleteIntent);
        
        //Show notification
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) SlitteApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTI_WELCOME, notiBuilder.build());
		
		//Set QR Code update 
		if (alarmIntent == null) {
			// Start immediately
			Intent qrUpdateIntent = new Intent(SlitteApp.getAppContext(), QRCodeUpdateService.class);
			alarmIntent = PendingIntent.getService(SlitteApp.getAppContext(), 0, qrUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Registered only together with a new alarm, so the receiver is registered once per
			// alarm cycle and only broadcasters holding the given permission can reach it.
			SlitteApp.getAppContext().registerReceiver(receiver, new IntentFilter(NOTI_DELETED_ACTION), com.Renrivo.android.slitte.App.Manifest.permission.C2D_MESSAGE, null);

			try {
				// The first run is at the current elapsed time, so it is immediate, and it then
				// repeats every QR_CODE_UPDATE_INTERVAL and wakes the device; on SecurityException
				// the trace is printed and alarmIntent and the receiver stay set.
				alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime(),
						WidgetProvider.QR_CODE_UPDATE_INTERVAL,
						alarmIntent);
			} catch (SecurityException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Resetting alarmIntent to null lets the next showWelcomeNoti play the defaults again and
	 * reschedule; unregistering here balances the single registration made alongside the alarm.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Remove the alarm
			alarmMgr.cancel(alarmIntent);
			alarmIntent = null;

			// Set intent deleted
			SlitteApp.setDeleteBeaconNoti(true);

			// Unregister
			SlitteApp.getAppContext().unregisterReceiver(this);
		}
	};
}
