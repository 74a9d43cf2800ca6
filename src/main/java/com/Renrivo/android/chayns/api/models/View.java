/*
 * Holds a value string and a color string.
 */
package com.Renrivo.android.chayns.api.models;

public class View
{
	private String value;
	private String color;
	
	public String getColor()
	{
		return this.color;
	}
	
	public String getValue()
	{
		return this.value;
	}
}
