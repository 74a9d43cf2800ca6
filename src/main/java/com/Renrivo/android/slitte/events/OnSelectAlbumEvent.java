package com.Renrivo.android.slitte.events;

/**
 * Event, which indicates that a photo album has been selected
 */
public class OnSelectAlbumEvent
{
	//region Variables
	private String m_strSelectedAlbum;
	//endregion
	
	//region Constructor
	public OnSelectAlbumEvent(String _strSelectedAlbum)
	{
		// The album name is stored as given and may be null.
		m_strSelectedAlbum = _strSelectedAlbum;
	}
	//endregion

	//region Getter and Setter
	public String getSelectedAlbum()
	{
		// Returns the name passed at construction.
		return m_strSelectedAlbum;
	}
	//endregion

}
