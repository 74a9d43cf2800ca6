/*
 * Read-only holder for an area's text and its disable, highlight and visible flags. The class has
 * no setters, so only its field defaults apply here.
 */
package com.Renrivo.android.chayns.api.models;

public class ChaynsIDAreaContent
{
	private int id;
	private String text;
	private boolean disable;
	private boolean highlight;
	/**
	 * Set to false explicitly, which matches the Java default for other booleans.
	 */
	private boolean visible = false;

	public int getId()
	{
		return id;
	}

	public String getText()
	{
		return text;
	}

	public boolean isDisable()
	{
		return disable;
	}

	public boolean isHighlight()
	{
		return highlight;
	}

	public boolean isVisible()
	{
		return visible;
	}
}
