package com.Renrivo.android.sdk.login.events;

/**
 * Event, which indicates that a logout is done
 */
public class OnLogoutDoneEvent
{
	//region Constructor
	public OnLogoutDoneEvent()
	{

	}
	//endregion
}
