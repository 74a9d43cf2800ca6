package com.Renrivo.android.slitte.network.events;

/**
 * 
 * Event wenn sich das Titlebranding Image geändert hat<br>
 *
 */
public class OnTitleBrandingImageChangedEvent
{

	public OnTitleBrandingImageChangedEvent()
	{
	}
}
