package com.Renrivo.android.slitte.network.data;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.DeviceData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request payload sent to the server; only the fields set before toJSON() are carried, unset ints
 * serialize as 0.
 */
public class RequestData
{
	@SuppressWarnings("unused")
	private String 		m_strSiteId;
	@SuppressWarnings("unused")
	private String 		m_strAppVersion;
	@SuppressWarnings("unused")
	private int 		m_iLanguageId;
	@SuppressWarnings("unused")
	private String 		m_webToken;
	@SuppressWarnings("unused")
	private String 		m_strOSName;
    private String      m_strPersonID;
	@SuppressWarnings("unused")
	private int 		m_iLocationID;
	@SuppressWarnings("unused")
	private DeviceData 	m_DeviceData;
	@SuppressWarnings("unused")
	private String 		m_strAppName;
	@SuppressWarnings("unused")
	private String 		m_strFBUserId;
	@SuppressWarnings("unused")
	private String 		m_strFBAccessToken;
	
	public RequestData()
	{
		
	}
	
	/**
	 * @param strSiteId the strSiteId to set
	 */
	public void setSiteId(String strSiteId) {
		this.m_strSiteId = strSiteId;
	}

	/**
	 * @return the strAppVersion
	 */
	public String getAppVersion() {
		return m_strAppVersion;
	}

	/**
	 * @param strAppVersion the strAppVersion to set
	 */
	public void setAppVersion(String strAppVersion) {
		this.m_strAppVersion = strAppVersion;
	}

	
	/**
	 * @return the strAppName
	 */
	public String getAppName() {
		return m_strAppName;
	}

	/**
	 * @param strAppName the strAppName to set
	 */
	public void setAppName(String strAppName) {
		this.m_strAppName = strAppName;
	}

	/**
	 * @return the strOSName
	 */
	public String getOSName() {
		return m_strOSName;
	}

	/**
	 * @param strOSName the strOSName to set
	 */
	public void setOSName(String strOSName) {
		this.m_strOSName = strOSName;
	}

	
	/**
	 * @return the strFBUserId
	 */
	public String getFBUserID() {
		return m_strFBUserId;
	}

	/**
	 * @param strFBUserId the strFBUserId to set
	 */
	public void setFBUserId(String strFBUserId) {
		this.m_strFBUserId = strFBUserId;
	}

	/**
	 * @return the strFBAccessToken
	 */
	public String getFBAccessToken() {
		return m_strFBAccessToken;
	}

	/**
	 * @param strFBAccessToken the strFBAccessToken to set
	 */
	public void setFBAccessToken(String strFBAccessToken) {
		this.m_strFBAccessToken = strFBAccessToken;
	}

	/**
	 * @return the iLanguageId
	 */
	public int getLanguageId() {
		return m_iLanguageId;
	}

	/**
	 * @param iLanguageId the iLanguageId to set
	 */
	public void setLanguageId(int iLanguageId) {
		this.m_iLanguageId = iLanguageId;
	}

	/**
	 * @return the deviceData
	 */
	public DeviceData getDeviceData() {
		return m_DeviceData;
	}

	/**
	 * @param deviceData the deviceData to set
	 */
	public void setDeviceData(DeviceData deviceData) {
		this.m_DeviceData = deviceData;
	}
	
	public void setPersonID(String _personID) {
		this.m_strPersonID = _personID;
	}
	
	public String getPersonID()
	{
		return this.m_strPersonID;
	}

	/**
	 * @return the iLocationID
	 */
	public int getLocationID() {
		return m_iLocationID;
	}

	/**
	 * @param iLocationID the iLocationID to set
	 */
	public void setLocationID(int iLocationID) {
		this.m_iLocationID = iLocationID;
	}
	
	public void setWebToken(String _webToken) {
		this.m_webToken = _webToken;
	}

	/**
	 * Builds a fresh JSONObject on every call, with one key per field under fixed server-side
	 * names.
	 */
	public JSONObject toJSON()
	{
		Logger.enter();
		// Stays null when a put fails, so callers must handle a null result.
		JSONObject jsonRequestData = null;
		try {
			jsonRequestData = new JSONObject();
			jsonRequestData.put("SiteID", 			this.m_strSiteId);
			jsonRequestData.put("AppVersion", 		this.m_strAppVersion);
			jsonRequestData.put("AppName", 			this.m_strAppName);
			jsonRequestData.put("OSName", 			this.m_strOSName);
			jsonRequestData.put("FBUserID", 		this.m_strFBUserId);
			jsonRequestData.put("FBAccessToken", 	this.m_strFBAccessToken);
			jsonRequestData.put("LanguageID", 		this.m_iLanguageId);
			jsonRequestData.put("LocationID", 		this.m_iLocationID);  
            // A null value passed to put removes the key, so unset string fields are simply absent
            // from the output.
            jsonRequestData.put("PersonID", 		this.m_strPersonID);
            jsonRequestData.put("TobitAccessToken", this.m_webToken);
		    // DeviceData is nested as its own object; when it is unset the key is left out, not
		    // sent as JSON null.
		    jsonRequestData.put("DeviceData", 		this.m_DeviceData != null ? this.m_DeviceData.toJSON() : null);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonRequestData = null;
		}
		
		return jsonRequestData;
	}
}
