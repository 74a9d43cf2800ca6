/*
 * Holds one server status: a code, an exception text, a message, a status text and a status
 * number. It is built either empty and filled through the setters, or parsed from a JSON object.
 * Both numbers start at -1, so a caller can tell "not sent" apart from a real 0. The status number
 * has no setter; only the JSON constructor can change it.
 */
package com.Renrivo.android.slitte.network.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseStatus
{
	/**
	 * Stays -1 when "StatusCode" is absent or when parsing stops before it.
	 */
	private int     m_iStatusCode = -1;
	private String  m_strExceptionText;
	private String  m_strStatusMessage;
	private String  m_strStatusText;
	private int     m_iStatus = -1;
	
	/**
	 * @return the iStatusCode
	 */
	public int getStatusCode() {
		return m_iStatusCode;
	}

	/**
	 * @param iStatusCode the iStatusCode to set
	 */
	public void setStatusCode(int iStatusCode) {
		this.m_iStatusCode = iStatusCode;
	}

	/**
	 * @return the strExceptionText
	 */
	public String getExceptionText() {
		return m_strExceptionText;
	}

	
	/**
	 * @return the strStatusMessage
	 */
	public String getStatusMessage() {
		return m_strStatusMessage;
	}

	/**
	 * @param strStatusMessage the strStatusMessage to set
	 */
	public void setStatusMessage(String strStatusMessage) {
		this.m_strStatusMessage = strStatusMessage;
	}

	/**
	 * @return the strStatusText
	 */
	public String getStatusText() {
		return m_strStatusText;
	}

	/**
	 * @param strStatusText the strStatusText to set
	 */
	public void setStatusText(String strStatusText) {
		this.m_strStatusText = strStatusText;
	}

	/**
	 * @return the iStatus
	 */
	public int getStatus() {
		return m_iStatus;
	}



	public ResponseStatus()
	{
	}
	
	/**
	 * _jsonStatus must not be null, because it is dereferenced at once. Keys are read in the order
	 * written, and the first JSONException ends parsing, so later fields keep their defaults.
	 */
	public ResponseStatus(JSONObject _jsonStatus)
	{
		try {
			if(_jsonStatus.has("StatusCode")) m_iStatusCode = _jsonStatus.getInt("StatusCode");
			// In org.json, isNull is also true for a missing key, so the text fields stay null
			// when a key is absent or set to JSON null.
			if(!_jsonStatus.isNull("ExceptionText")) m_strExceptionText = _jsonStatus.getString("ExceptionText");
			if(!_jsonStatus.isNull("StatusMessage")) m_strStatusMessage = _jsonStatus.getString("StatusMessage");
			if(!_jsonStatus.isNull("StatusText"))    m_strStatusText = _jsonStatus.getString("StatusText");
			if(_jsonStatus.has("Status"))    m_iStatus = _jsonStatus.getInt("Status");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
