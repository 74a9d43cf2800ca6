package com.Renrivo.android.slitte;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

/**
 * The app's SlitteApp as Robolectric hosts it. The host has no Google Play services, so the
 * advertising-id service that the Facebook SDK binds to while SlitteApp starts is declared
 * unbindable before SlitteApp.onCreate runs; and, like a device, it has a WebView package, whose
 * version ChaynsWebView reads. Everything else is SlitteApp's own.
 */
public class HostedSlitteApp extends SlitteApp
{
	@Override
	public void onCreate()
	{
		shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		PackageInfo webView = new PackageInfo();
		webView.packageName = "com.google.android.webview";
		webView.versionCode = 443911233;
		shadowOf(getPackageManager()).installPackage(webView);
		super.onCreate();
	}
}
