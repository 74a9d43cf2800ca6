package com.Renrivo.android.slitte.events;

/**
 * Event, which indicates that new picture has been chosen
 */
public class OnChoosePictureEvent
{
	//region Variables
	private String m_url = null;
	//endregion

	//region Constructor
	public OnChoosePictureEvent(String _url)
	{
		// The URL is stored as given; null is not rejected.
		m_url = _url;
	}
	//endregion

	//region Getter and Setter
	public String getURL()
	{
		// May be null if the sender passed null.
		return m_url;
	}
	//endregion

}
