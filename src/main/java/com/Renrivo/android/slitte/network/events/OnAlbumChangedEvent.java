package com.Renrivo.android.slitte.network.events;

/**
 * 
 * Event wenn sich Albums geändert haben<br>
 * 
 *
 */
public class OnAlbumChangedEvent
{

	public OnAlbumChangedEvent()
	{
	}
}
