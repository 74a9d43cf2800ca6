/*
 * Groups color mode, color string, font and layout mode; both modes stay raw ints with no mapping
 * here.
 */
package com.Renrivo.android.chayns.api.models;

public class Design
{
	private int colorMode;
	private String color;
	private Font font;
	private int layoutMode;

	public int getColorMode() {
		return colorMode;
	}

	public String getColor() {
		return color;
	}

	public Font getFont() {
		return font;
	}

	public int getLayoutMode() {
		return layoutMode;
	}
}
