package com.Renrivo.android.slitte.events;

/**
 * Event, which indicates that user is logged out of his chayns account
 */
public class OnLoggedOutEvent
{
	//region Variables
	//endregion

	//region Constructor

	public OnLoggedOutEvent()
	{

	}

	//endregion

	//region Getter and Setter
	//endregion
}
