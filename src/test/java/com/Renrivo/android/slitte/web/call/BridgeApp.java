package com.Renrivo.android.slitte.web.call;

import static org.robolectric.Shadows.shadowOf;

import com.Renrivo.android.slitte.SlitteApp;

/**
 * The app's SlitteApp as Robolectric hosts it: the host has no Play services, so the
 * advertising-id service the Facebook SDK binds to while SlitteApp starts is unbindable.
 */
public class BridgeApp extends SlitteApp {
	@Override
	public void onCreate() {
		shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		super.onCreate();
	}
}
