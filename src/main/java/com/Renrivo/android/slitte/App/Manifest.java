/*
 * Holds a single constant: the app's C2D_MESSAGE permission name string.
 */
package com.Renrivo.android.slitte.App;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.Renrivo.android.Slitte7313518113.permission.C2D_MESSAGE";
	}
}
