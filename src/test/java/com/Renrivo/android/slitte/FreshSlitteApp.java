package com.Renrivo.android.slitte;

import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;

import java.lang.reflect.Field;

/**
 * The app's SlitteApp as a new process starts it. Robolectric keeps the app's static state from
 * one test's app to the next, so what a previous app left (the beacon handler bound to its beacon
 * manager, the database and its beacon tables, the foreground and beacon notification flags) is
 * cleared first; the rest is HostedSlitteApp's.
 */
public class FreshSlitteApp extends HostedSlitteApp {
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
		super.onCreate();
	}
}
