package com.Renrivo.android.slitte.network.events;

import java.util.ArrayList;

/**
 * Event für die Aktualisierung der Rss-Daten<br>
 * Instanz wird übergeben, falls die UI<br>
 * erneuert werden muss (falls Tab gerade angezeigt wird)<br>
 * 
 *
 */
public class OnRssChangedEvent
{
	/**
	 * Passed on as given and may be null; receivers should check it before they iterate.
	 */
	private ArrayList<String> m_tappNames = null;

	/**
	 * Konstruktor<br>
	 * 
	 * @param _tappNames - tabNames oder rssNames als ArrayList
	 */
	public OnRssChangedEvent(ArrayList<String> _tappNames)
	{
		this.m_tappNames = _tappNames;
	}

	/**
	 * gibt eine ArrayList mit Namen von Tappfeatures zurück, deren Daten geupdated wurden
	 * 
	 * @return _tappNames - ArrayList von TappNamen
	 */
	public ArrayList<String> getTappNames()
	{
		return this.m_tappNames;
	}
}
