/*
 * Holds per-platform version numbers and a show-update flag.
 */
package com.Renrivo.android.chayns.api.models;

public class VersionInfo
{
	/**
	 * AndroidStores is a non-static inner class, so creating one with new needs an enclosing
	 * VersionInfo; it holds a number for each of three stores.
	 */
	public class AndroidStores
	{
		private int play;
		private int cloud;
		private int amazon;

		public int getPlay()
		{
			return play;
		}

		public int getCloud()
		{
			return cloud;
		}

		public int getAmazon()
		{
			return amazon;
		}
	}

	private AndroidStores androidStores;
	private int ios;
	private boolean showUpdate;

	public AndroidStores getAndroidStores()
	{
		return androidStores;
	}

	public int getIos()
	{
		return ios;
	}

	public boolean isShowUpdate()
	{
		return showUpdate;
	}
}
