package com.Renrivo.android.slitte.network.events;

/**
 * Event für die Aktualisierung der Tabs<br>
 * 
 *
 */
public class OnTabsChangedEvent
{
	/**
	 * Each constructor sets only its own field; the others keep false or null, so receivers can
	 * tell which kind of change was posted.
	 */
	private boolean m_showDrawer = false;
	private boolean m_closeDrawer = false;
	private boolean m_onlyLeftMenuChange = false;
	private String m_tappName;
	
	/**
	 * Konstruktor<br>
	 * 
	 * @param _showDrawer - der Drawer soll auf jeden Fall geöffnet werden
	 * @param _closeDrawer - der Drawer soll auf jeden Fall geschlossen werden
	 */
	public OnTabsChangedEvent(boolean _showDrawer, boolean _closeDrawer)
	{
		this.m_showDrawer=_showDrawer;
		this.m_closeDrawer=_closeDrawer;
	}
	
	public OnTabsChangedEvent(boolean _onlyLeftMenuChange)
	{
		this.m_onlyLeftMenuChange=_onlyLeftMenuChange;
	}
	
	public OnTabsChangedEvent(String _tappName)
	{
		this.m_tappName=_tappName;
	}
	
	/**
	 * wenn true, der Drawer soll unbedingt geöffnet werden<br>
	 * 
	 * @return true, wenn der Drawer unbedingt geöffnet werden soll
	 */
	public boolean forceShowDrawer()
	{
		return this.m_showDrawer;
	}
	
	/**
	 * wenn true, der Drawer soll unbedingt geschlossen werden<br>
	 * 
	 * @return true, wenn der Drawer unbedingt geschlossen werden soll
	 */
	public boolean forceCloseDrawer()
	{
		return this.m_closeDrawer;
	}
	
	public boolean isOnlyLeftMenuChange()
	{
		return this.m_onlyLeftMenuChange;
	}
	
	public String getTappName()
	{
		return this.m_tappName;
	}
	
}
