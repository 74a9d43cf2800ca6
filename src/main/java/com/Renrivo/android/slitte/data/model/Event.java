/*
 * Plain data holder for one event: a name, a description, start and end times kept as ints, a
 * location text and a latitude/longitude pair, each read and written only through its own getter
 * and setter, with no checks or derived values.
 */
package com.Renrivo.android.slitte.data.model;

public class Event {

	private String m_strName = null;
	private String m_strDescription = null;
	/**
	 * Start and end times are stored exactly as given; nothing here checks that the end comes
	 * after the start.
	 */
	private int m_iStartTimeInt = 0;
	private int m_iEndTimeInt = 0;
	private String m_strLocation = null;
	private double m_dLatitude = 0.0;
	private double m_dLongitude = 0.0;


	public String getName() {
		return m_strName;
	}


	public void setName(String m_strName) {
		this.m_strName = m_strName;
	}


	public String getDescription() {
		return m_strDescription;
	}


	public void setDescription(String m_strDescription) {
		this.m_strDescription = m_strDescription;
	}


	public int getStartTimeInt() {
		return m_iStartTimeInt;
	}


	public void setStartTimeInt(int m_iStartTimeInt) {
		this.m_iStartTimeInt = m_iStartTimeInt;
	}


	public int getEndTimeInt() {
		return m_iEndTimeInt;
	}


	public void setEndTimeInt(int m_iEndTimeInt) {
		this.m_iEndTimeInt = m_iEndTimeInt;
	}


	public String getLocation() {
		return m_strLocation;
	}


	public void setLocation(String m_strLocation) {
		this.m_strLocation = m_strLocation;
	}


	public double getLatitude() {
		return m_dLatitude;
	}


	public void setLatitude(double m_dLatitude) {
		this.m_dLatitude = m_dLatitude;
	}


	public double getLongitude() {
		return m_dLongitude;
	}


	public void setLongitude(double m_dLongitude) {
		this.m_dLongitude = m_dLongitude;
	}

}
