package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;

/**
 * Event, which indicates that a web button method has been saved
 */
public class OnSaveWebButtonMethodEvent
{
	//region Variables
	private final ActionBarWebButtonManager.WebButtonDataHolder m_webButtonDataHolder;
	/**
	 * All three fields are final and are set together by the single constructor.
	 */
	private final Tab m_tab;
	private final boolean m_bShow;
	//endregion

	//region Constructor
	public OnSaveWebButtonMethodEvent(ActionBarWebButtonManager.WebButtonDataHolder _data, Tab _tab, boolean _bShow)
	{
		m_webButtonDataHolder = _data;
		m_tab = _tab;
		// The show flag tells receivers whether the saved web button should be displayed for this
		// tab.
		m_bShow = _bShow;
	}
	//endregion

	//region Getter and Setter
	public ActionBarWebButtonManager.WebButtonDataHolder getWebButtonDataHolder()
	{
		return m_webButtonDataHolder;
	}

	public Tab getTab()
	{
		return m_tab;
	}

	public boolean isShow()
	{
		// Returns the show flag passed at construction.
		return m_bShow;
	}
	//endregion

}
