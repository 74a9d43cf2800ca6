/*
 * Holds a value and a color string; no code here reads them.
 */
package com.Renrivo.android.chayns.api.models;

public class PushCategoryIcon
{
	private String value;
	private String color;
}
