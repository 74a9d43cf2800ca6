/*
 * Collects log builders, prints allowed ones to the Android console and queues allowed ones in
 * memory until a flush hands the queue to LoggingService. The flush trigger depends on the
 * configuration's mode: a count threshold, a fixed-rate background timer, or both. The entry list
 * is shared by caller threads and the timer thread, so every public method that touches it is
 * synchronized on the tracker. setConfiguration must be called before send or before logging a
 * builder, because both read the configuration directly.
 */
package com.Renrivo.android.log.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Tracker implements Configuration.IConfiguration {

	private Configuration configuration;
	private ArrayList<BaseBuilder> entries = new ArrayList<BaseBuilder>();

	private ScheduledThreadPoolExecutor backgroundExecutor;

	Tracker() {
	}

	void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public void log(BaseBuilder builder) {
		print(builder);
	}
	
	public void log(String msg, LogLevel logLevel) {
		// A null level falls back to INFORMATION, so the switch in print always has a value to
		// dispatch on.
		print(msg, logLevel == null ? LogLevel.INFORMATION : logLevel);
	}

	public synchronized void send(BaseBuilder builder) {
		if (builder != null) {
			// An entry below the sending level is never queued, but it is still printed if the
			// console level allows it.
			boolean allow = configuration.allowSending(builder.getLogLevel());
			if (allow) {
				entries.add(builder);
			}
			
			print(builder);
		}
		
		// This runs even for a null builder, so such a call can still trigger a count flush or
		// start the timer.
		checkEntries();
	}

	public synchronized void forceSend() {
		if (entries.size() > 0) {
			LoggingService.Builder.start(TobitLogger.getContext(), entries);
			entries.clear();
		}
	}

	public synchronized void save(Context context) {
		if (entries.size() > 0) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = preferences.edit();
			
			// Stores the pending batch as a JSON array under a fixed key and then drops it from
			// memory, so a later flush does not also send it.
			editor.putString("PREF_TOBIT_LOGGING_OLD_ENTRIES", (new Gson()).toJson(entries));
			editor.commit();

			entries.clear();
		}
	}

	private void checkEntries() {
		// AUTO flushes on count and also keeps a timer, COUNT stops any timer and flushes only on
		// count, and TIME relies on the timer alone. For example, with a flush count of 10, the
		// tenth queued entry in AUTO or COUNT mode sends all ten at once.
		if (configuration.getFlushMode() == Configuration.FLUSH_MODE_AUTO) {

			if (entries.size() >= configuration.getFlushCount()) {
				forceSend();
			}

			startFlushTimer();
			
		} else if (configuration.getFlushMode() == Configuration.FLUSH_MODE_COUNT) {
			
			stopFlushTimer();

			if (entries.size() >= configuration.getFlushCount()) {
				forceSend();
			}
			
		} else if (configuration.getFlushMode() == Configuration.FLUSH_MODE_TIME) {
			
			startFlushTimer();
			
		}
	}

	private void startFlushTimer() {
		// Only one executor exists at a time, and the flush time is read only when it is created,
		// so a new flush time takes effect only after a stop and a start.
		if (backgroundExecutor == null) {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					forceSend();
				}
			};

			backgroundExecutor = new ScheduledThreadPoolExecutor(1);
			// Both the initial delay and the period are the flush time in seconds.
			backgroundExecutor.scheduleAtFixedRate(task, configuration.getFlushTime(), configuration.getFlushTime(), TimeUnit.SECONDS);
		}
	}

	private void stopFlushTimer() {
		if (backgroundExecutor != null) {
			// shutdownNow cancels the scheduled task, and nulling the field lets the next start
			// create a fresh executor.
			backgroundExecutor.shutdownNow();
			backgroundExecutor = null;
		}
	}

	private void print(BaseBuilder builder) {
		boolean allow = configuration.allowPrintConsole(builder.getLogLevel());
		if (allow) {
			print(builder.getContents(), builder.getLogLevel());
		}
	}

	private void print(String content, LogLevel logLevel) {
		switch (logLevel) {
		case INFORMATION:
			Log.i(TobitLogger.class.getSimpleName(), content);
			break;

		case WARNING:
			Log.w(TobitLogger.class.getSimpleName(), content);
			break;

		case ERROR:
			Log.e(TobitLogger.class.getSimpleName(), content);
			break;

		case CRITICAL:
			// CRITICAL has no Android log level of its own, so it goes to the error log with a
			// prefix.
			Log.e(TobitLogger.class.getSimpleName(), "CRITICAL---> " + content);
			break;
		}
	}

	@Override
	public synchronized void onConfigurationChanged(Configuration newConfig) {
		// The flush mode is evaluated before the sending level is handled, so a reached count is
		// flushed first.
		checkEntries();
		
		if (newConfig.getSendingLevel() == Configuration.SENDING_LEVEL_DISABLE) {
			stopFlushTimer();

			// Disabling sending discards the queued entries without sending them and stops the
			// service.
			entries.clear();

			LoggingService.Builder.stop(TobitLogger.getContext());
		} else {
			// The timer is restarted for every enabled mode, COUNT included.
			stopFlushTimer();
			startFlushTimer();
		}
	}
}
