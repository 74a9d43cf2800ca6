/*
 * Reads the optional "RespData" object of a server reply into a response text, a status number and
 * a status ID. Each of the three values keeps its default (null, 0, 0) when its key is absent.
 */
package com.Renrivo.android.slitte.network.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RespData
{
	private String m_strResponseText = null;
	private int    m_iStatus = 0;
	private int    m_iStatusId = 0;
	
	public RespData(JSONObject _jsonResponse)
	{
		if(_jsonResponse != null)
		{
			// If "RespData" is missing or JSON null, nothing is read and all three getters return
			// their defaults.
			if(_jsonResponse.has("RespData") && !_jsonResponse.isNull("RespData"))
			{
				try
				{
					JSONObject jsonRespData = _jsonResponse.getJSONObject("RespData");
					
					if(jsonRespData.has("ResponseText") && !jsonRespData.isNull("ResponseText"))
					{
						this.m_strResponseText= jsonRespData.getString("ResponseText");
					}
					
					// A non-numeric "Status" throws JSONException, which is caught below. Values
					// already read stay set and later ones keep their defaults, so a valid
					// ResponseText followed by Status "abc" leaves StatusID at 0.
					if(jsonRespData.has("Status"))
					{
						this.m_iStatus = jsonRespData.getInt("Status");
					}
					
					if(jsonRespData.has("StatusID"))
					{
						this.m_iStatusId = jsonRespData.getInt("StatusID");
					}
				}
				catch(JSONException e1)
				{
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * @return the strResponseText
	 */
	public String getResponseText() {
		return m_strResponseText;
	}
	/**
	 * @return the iStatus
	 */
	public int getStatus() {
		return m_iStatus;
	}

	/**
	 * @return the iStatusId
	 */
	public int getStatusId() {
		return m_iStatusId;
	}
	
}
