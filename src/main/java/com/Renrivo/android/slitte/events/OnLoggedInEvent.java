package com.Renrivo.android.slitte.events;

/**
 * Event, which indicates that user is logged in to his chayns account
 */
public class OnLoggedInEvent
{
	//region Variables
	private boolean m_success = false;
	//endregion

	//region Constructor
	public OnLoggedInEvent(boolean _success)
	{
		// A false value still signals a login attempt that did not succeed.
		m_success = _success;
	}
	//endregion

	//region Getter and Setter
	public boolean isSuccess()
	{
		// Returns the outcome given to the constructor.
		return m_success;
	}
	//endregion
}
