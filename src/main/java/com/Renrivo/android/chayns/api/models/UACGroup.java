/*
 * Holds a UAC group's id and name.
 */
package com.Renrivo.android.chayns.api.models;

public class UACGroup
{
	private int id;
	private String name;

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
