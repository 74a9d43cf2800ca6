package com.Renrivo.android.chayns.api.models;

public class PushType
{
	/**
	 * Matches the id of a PushSetting.
	 */
	private int id;
	private String name;
	private String summary;

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getSummary()
	{
		return summary;
	}
}
