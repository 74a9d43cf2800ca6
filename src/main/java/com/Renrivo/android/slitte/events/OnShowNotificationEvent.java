package com.Renrivo.android.slitte.events;

/**
 * Event, which indicates that an notification should be shown
 */
public class OnShowNotificationEvent
{
	//region Variables
	final String m_strMessage;
	//endregion

	//region Constructor
	public OnShowNotificationEvent(String _strMessage)
	{
		// The message is stored as given and cannot be changed afterwards.
		m_strMessage = _strMessage;
	}
	//endregion

	//region Getter and Setter
	public String getMessage()
	{
		// Returns the message given to the constructor.
		return m_strMessage;
	}
	//endregion
}
