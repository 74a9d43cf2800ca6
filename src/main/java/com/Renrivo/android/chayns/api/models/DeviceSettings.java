package com.Renrivo.android.chayns.api.models;

public class DeviceSettings
{
	/**
	 * Null when not supplied.
	 */
	private Logging logging;

	public Logging getLogging()
	{
		return logging;
	}
}
