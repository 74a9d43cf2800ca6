package com.Renrivo.android.slitte.network.events;

/**
 * Event wenn das Laden von ChaynsIDAreas beendet wurde oder fehlgeschlagen ist
 * 
 *
 */
public class OnChaynsIDAreaUpdateEvent
{

	public OnChaynsIDAreaUpdateEvent()
	{
	}
}
