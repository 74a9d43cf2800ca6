/*
 * A lazily created shared instance queries an SNTP server, on port 123 unless setPort changes it,
 * and keeps the last result as an NTPReturn. getTime blocks for the request with a timeout
 * argument of 10000, then stores a fresh model whether or not the request succeeded. Its return
 * value tells the caller whether the model holds server time.
 */
package com.Renrivo.android.NTPLibrary;

import android.util.Log;

import com.Renrivo.android.NTPLibrary.Models.NTPReturn;

public class NTPManager {
	
	private static NTPManager INSTANCE;
	/*GET INSTANCE*/
	public static NTPManager getInstance(){
		if( INSTANCE == null){
			INSTANCE = new NTPManager();
		}
		return INSTANCE;
	}
	
	/*FIELDS*/
	private String m_host = "pool.ntp.org";
	private int m_port = 123;
	private NTPReturn m_returnModel;
	
	/*HELPER*/
	public void setHost(String _host){
		this.m_host = _host;
	}
	public void setPort( int _port ){
		this.m_port = _port;
	}
	private void setModel( NTPReturn _model ){
		this.m_returnModel = _model;
	}
	public NTPReturn getModel(){
		// Null until getTime has run once.
		return this.m_returnModel;
	}
	/*METHODS*/
	public NTPSTATE getTime(){
		NTPSTATE retval = NTPSTATE.LOCAL;
		NTPReturn model = new NTPReturn();
        final SntpClient ntpClient = new SntpClient();  
        if (ntpClient.requestTime(m_host,m_port, 10000)) {  
               long now = ntpClient.getNtpTime();  
               ntpClient.getNtpTimeReference();  
               // Both times are stored as whole seconds, so getDiff gives the clock offset in
               // seconds, truncated.
               model.setLocalTime(System.currentTimeMillis()/1000);
               model.setServerTime(now/1000);
               Log.e("NTPLibrary", "ServerTime received");
               retval = NTPSTATE.SERVER;
        }else{
        	// On failure the stored model keeps both times at 0, so getDiff returns 0 and the
        	// caller gets LOCAL.
        	Log.e("NTPLibrary", "ServerTime ERROR");
        }
        this.setModel(model);
        return retval;
	}
	
	/*ENUMS*/
	public static enum NTPSTATE{
		SERVER, LOCAL
	}
	
	
	

}
