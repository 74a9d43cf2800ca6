package com.Renrivo.android.slitte;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;

/**
 * The app's SlitteApp, whose Facebook SDK binds to Google's advertising id service at start;
 * Robolectric answers such a bind with a null binder, which the SDK cannot take, so an empty one is
 * given before the app starts.
 */
public class AdIdServiceApp extends SlitteApp {
	@Override
	public void onCreate() {
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder());
		super.onCreate();
	}
}
