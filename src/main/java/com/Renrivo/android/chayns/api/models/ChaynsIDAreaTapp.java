/*
 * Holds a tapp id, a callback string and a list of URL parameters.
 */
package com.Renrivo.android.chayns.api.models;

import java.util.ArrayList;

public class ChaynsIDAreaTapp
{
	private int id;
	private String callback;
	private ArrayList<String> urlParams;

	public int getId()
	{
		return id;
	}

	public String getCallback()
	{
		return callback;
	}

	/**
	 * Returns the list field itself, which may be null.
	 */
	public ArrayList<String> getUrlParams()
	{
		return urlParams;
	}
}
