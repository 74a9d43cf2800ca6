/*
 * Takes the static lock of WakefulIntentService with the application context, then hands each
 * broadcast to the receiver service through C2DMBaseReceiver.runIntentInService and reports
 * RESULT_OK; a null context does nothing.
 */
package com.Renrivo.android.C2DMLibrary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {
	
	public C2DMBroadcastReceiver() {
	}
			
	@Override
	public final void onReceive(Context _context, Intent _intent) {
		if(_context != null){
			WakefulIntentService.acquireStaticLock(_context.getApplicationContext());
			C2DMBaseReceiver.runIntentInService(_context, _intent);
			setResult(Activity.RESULT_OK, null /* data */, null /* extra */);
		}
	}
	
}
