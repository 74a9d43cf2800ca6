/*
 * Mutable holder for an area entry with an id, icon, highlight flag, URL and a nested
 * ChaynsIDAreaTapp. Each field has a plain getter and setter, and none of them is checked or
 * defaulted.
 */
package com.Renrivo.android.chayns.api.models;

public class ChaynsIDArea
{
	private int id;
	private String icon;
	private boolean highlight;
	private String url;
	private ChaynsIDAreaTapp tapp;

	public int getId()
	{
		return id;
	}
	
	public String getIcon()
	{
		return icon;
	}

	public boolean isHighlight()
	{
		return highlight;
	}

	public String getUrl()
	{
		return url;
	}
	
	public ChaynsIDAreaTapp getTapp()
	{
		return this.tapp;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public void setHighlight(boolean highlight)
	{
		this.highlight = highlight;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setTapp(ChaynsIDAreaTapp tapp)
	{
		this.tapp = tapp;
	}
}
