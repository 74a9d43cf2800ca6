package com.Renrivo.android.slitte;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's SlitteApp as Robolectric hosts it. The host has no Google Play services, so the
 * advertising-id service that the Facebook SDK binds to while SlitteApp starts is declared
 * unbindable before SlitteApp.onCreate runs; everything else is SlitteApp's own.
 */
public class HostedSlitteApp extends SlitteApp
{
	@Override
	public void onCreate()
	{
		shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		super.onCreate();
	}
}
