package com.Renrivo.android.slitte.network.events;

/**
 * 
 * Event wenn die Titleimages geladen wurden
 * 
 *
 */
public class OnTitleImageChangeEvent
{

	public OnTitleImageChangeEvent()
	{
	}
}
