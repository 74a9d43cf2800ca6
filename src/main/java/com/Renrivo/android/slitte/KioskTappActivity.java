package com.Renrivo.android.slitte;

/**
 * Shows the kiosk tapp of the app mode; it takes the same extras as WebActivity, and the kiosk
 * watchdog acts only in this activity.
 */
public class KioskTappActivity extends WebActivity
{
}
