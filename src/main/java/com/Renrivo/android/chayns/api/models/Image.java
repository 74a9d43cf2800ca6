package com.Renrivo.android.chayns.api.models;

public class Image
{
	private String url;
	/**
	 * Appended to the url as a query string, so a changed image is loaded anew.
	 */
	private int timestamp;

	public String getUrl()
	{
		return url;
	}

	public int getTimestamp()
	{
		return timestamp;
	}
}
