/*
 * Turns a watchdog on or off. When enabled, call builds a WatchDogOptions from interval, ongoing
 * and fallbackUrl and passes it to setWatchDog; when disabled it passes null. WatchDogOptions is a
 * read-only holder that exposes these values through getters.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class WatchdogCall extends BaseChaynsCall {

	@JSONRequired
	private boolean enabled;

	/**
	 * Defaults to 30000 and is used whenever the field is not overwritten before call runs.
	 */
	private int interval = 30000;

	private boolean ongoing;

	private String fallbackUrl;

	@Override
	public void call(BaseCallsInterface _requestHandler) {
		if (enabled) {
			// Options built here always carry enabled true, because the off state is signalled by
			// null rather than by an options object.
			_requestHandler.getCallInterface().setWatchDog(new WatchDogOptions(true, interval, ongoing, fallbackUrl));
		} else {
			_requestHandler.getCallInterface().setWatchDog(null);
		}
	}

	public static class WatchDogOptions {

		private boolean enabled;
		private int interval;
		private boolean ongoing;
		private String fallbackUrl;

		public WatchDogOptions(boolean _enabled, int _interval, boolean _ongoing, String _fallbackUrl) {
			enabled = _enabled;
			interval = _interval;
			ongoing = _ongoing;
			fallbackUrl = _fallbackUrl;
		}

		public boolean isOngoing() {
			return ongoing;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public int getInterval() {
			return interval;
		}

		public String getFallbackUrl() {
			return fallbackUrl;
		}
	}
}
