/*
 * Pairs a text View and an icon View, each with a value and a color.
 */
package com.Renrivo.android.chayns.api.models;

public class Suffix
{
	private View text;
	private View icon;
	
	public View getText()
	{
		return this.text;
	}
	
	public View getIcon()
	{
		return this.icon;
	}
}
