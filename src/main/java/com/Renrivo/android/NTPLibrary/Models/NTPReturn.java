/*
 * Holds a server time and a local time in the same unit; getDiff returns server minus local, so
 * 1005 and 1000 give 5.
 */
package com.Renrivo.android.NTPLibrary.Models;

public class NTPReturn {

	private long m_serverTime;
	private long m_localTime;
	private long m_diff;
	
	public NTPReturn(){
	}
	
	public void setServerTime(long _time){
		this.m_serverTime = _time;
	}
	public void setLocalTime(long _time){
		this.m_localTime = _time;
	}
	
	public long getDiff(){
		return this.m_serverTime-this.m_localTime;
	}
	
}
