package com.Renrivo.android.slitte;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;

import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;

import java.lang.reflect.Field;

/**
 * The app's SlitteApp as a new process starts it. Robolectric keeps the app's static state from
 * one test's app to the next, so what a previous app left (the beacon handler bound to its beacon
 * manager, the database and its beacon tables, the foreground and beacon notification flags) is
 * cleared first. And the Facebook SDK that SlitteApp starts binds to Google's advertising id
 * service, which Robolectric answers with a null binder that the SDK cannot take; an empty one is
 * given instead.
 */
public class FreshSlitteApp extends SlitteApp {
	@Override
	public void onCreate() {
		for (Class<?> singleton : new Class<?>[]{BeaconHandler.class, SQLDatabaseNew.class,
				DBBeaconManager.class, DBBeaconHistoryManager.class}) {
			try {
				Field instance = singleton.getDeclaredField("INSTANCE");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		SlitteApp.setIsActivityInForground(false);
		SlitteApp.setShowBeaconNoti(false);
		SlitteApp.setDeleteBeaconNoti(false);
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder());
		super.onCreate();
	}
}
