package com.Renrivo.android.slitte.network.events;

/**
 * 
 * Event wenn sich das UserImage geändert hat
 * 
 *
 */
public class OnUserImageChanged
{

	public OnUserImageChanged()
	{
	}
}
