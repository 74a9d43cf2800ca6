package com.Renrivo.android.chayns.api.models;

import com.Renrivo.android.log.sdk.Configuration;

public class Logging
{
	/**
	 * Logging is off unless the device settings turn it on; the level is a mask of the
	 * Configuration.SENDING_LEVEL_* bits and, like Configuration, allows all levels by default.
	 */
	private boolean enabled;
	private int level = Configuration.SENDING_LEVEL_ALL;

	public boolean isEnabled()
	{
		return enabled;
	}

	public int getLevel()
	{
		return level;
	}
}
