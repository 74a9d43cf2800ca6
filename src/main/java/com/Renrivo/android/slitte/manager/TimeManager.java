/*
 * Supplies the current time in UTC seconds, corrected by a stored offset obtained from a network
 * time server. Each getUTCTime call returns immediately using the last saved offset and starts a
 * background query that refreshes that offset for later calls.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.NTPLibrary.NTPManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.utils.thread.TaskExecutor;

public class TimeManager {

	private static final String NTP_HOST = "time-server.example";
	private static final int NTP_PORT = 123;
	private static TimeManager INSTANCE;
	private TimeManager(){
		// The host set here is the one used, not the NTP_HOST constant.
		NTPManager.getInstance().setHost("pool.ntp.org");
		NTPManager.getInstance().setPort(NTP_PORT);
	}
	
	public static TimeManager getInstance(){
		if(INSTANCE == null){
			INSTANCE = new TimeManager();
		}
		return INSTANCE;
	}
	
	public long getUTCTime(){
		Logger.enter();
		// refresh the stored server time difference in the background
		TaskExecutor.executeAsynchronous(new Runnable(){
			@Override
			public void run() {
				if(NTPManager.getInstance().getTime() == NTPManager.NTPSTATE.SERVER){
					Preferences.setPreference(SlitteApp.getAppContext(), "PREF_NTP_SERVERDIFF", NTPManager.getInstance().getModel().getDiff());
				}
			}
			
		});
		// Uses the offset saved before this call, since the refresh above runs asynchronously;
		// with no saved offset it is 0. Example: 1,700,000,000,500 ms gives 1,700,000,000 s, and a
		// stored 3 gives 1,700,000,003.
		return System.currentTimeMillis()/1000 + Preferences.getPreference(SlitteApp.getAppContext(), "PREF_NTP_SERVERDIFF", 0l);
	}
}
