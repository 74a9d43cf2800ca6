package com.Renrivo.android.sdk.login.events;

/**
 * Event, which indicates that a login request is done
 */
public class OnLoginDoneEvent
{
	//region Variables
	private boolean m_success = false;
	//endregion

	//region Constructor
	public OnLoginDoneEvent(boolean _success)
	{
		m_success = _success;
	}
	//endregion

	//region Getter and Setter
	public boolean isSuccess()
	{
		return m_success;
	}
	//endregion
}
