/*
 * Represents one entry of a select dialog: a key of any type, display text, an optional icon URL
 * and colour, a selection flag that can change later, and two optional JSON payloads attached
 * through setters. toJSON exports only the text, key and icon.
 */
package com.Renrivo.android.chayns.calls.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectDialogListItem {
	private Object m_key;
	private String m_value, m_iconURL, m_iconColor;
	private boolean m_isSelected;
	private JSONObject m_jsonObject;
	private JSONObject m_fbJSONObject;
	
	/**
	 * Leaves the icon URL and icon colour null, so toJSON will carry no Image key for this item.
	 */
	public SelectDialogListItem(Object key, String value, boolean isSelected){
		m_key = key;
		m_value = value;
		m_isSelected = isSelected;
	}
	
	public SelectDialogListItem(String iconURL, String iconColor, Object key, String value, boolean isSelected){
		m_iconURL = iconURL;
		m_iconColor = iconColor;
		m_key = key;
		m_value = value;
		m_isSelected = isSelected;
	}
	
	public String getValue(){
		return m_value;
	}
	
	public boolean isSelected(){
		return m_isSelected;
	}
	
	public void setSelected(boolean isSelected){
		m_isSelected = isSelected;
	}
	
	public Object getKey(){
		return m_key;
	}
	
	public String getIconURL(){
		return m_iconURL;
	}

	public String getIconColor(){
		return m_iconColor;
	}

	public void setJSONObject(JSONObject _object){
		m_jsonObject = _object;
	}
	
	public JSONObject getJSONObject(){
		return m_jsonObject;
	}
	
	public void setFBJSONObject(JSONObject _object){
		m_fbJSONObject = _object;
	}
	
	public JSONObject getFBJSONObject(){
		return m_fbJSONObject;
	}

	/**
	 * Android's org.json put removes the key when given a null value, so an item without an icon
	 * yields only Text and Value. The selection flag and both attached JSON objects are never
	 * included.
	 */
	public JSONObject toJSON(){
		JSONObject retval = new JSONObject();

		try {
			retval.put("Text", m_value);
			retval.put("Value", m_key);
			retval.put("Image", m_iconURL);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return retval;
	}
}
