package com.Renrivo.android.slitte.network.events;

/**
 * 
 * 
 * Event wenn ein Appupdate zur Verfügung steht<br>
 * 
 *
 */
public class OnUpdateAvailableEvent
{

	public OnUpdateAvailableEvent()
	{
	}
}
