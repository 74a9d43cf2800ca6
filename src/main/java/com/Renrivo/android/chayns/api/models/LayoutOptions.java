/*
 * Stores a view mode as an int index into the ViewModes enum.
 */
package com.Renrivo.android.chayns.api.models;

public class LayoutOptions
{
	public enum ViewModes
	{
		TITLE_IMAGE, NORMAL, EXCLUSIVE
	}
	
	protected int viewMode = ViewModes.TITLE_IMAGE.ordinal();

	/**
	 * Maps the stored index by ordinal, e.g. 1 gives NORMAL; any value of 3 or more falls back to
	 * TITLE_IMAGE, and reordering the enum changes the mapping.
	 */
	public ViewModes getViewMode()
	{
		ViewModes retval = ViewModes.TITLE_IMAGE;
		if (viewMode < ViewModes.values().length)
		{
			retval = ViewModes.values()[viewMode];
		}
		return retval;
	}
}
