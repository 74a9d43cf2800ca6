/*
 * Models one select-dialog entry: a key of any type, display text, a selected flag and an optional
 * icon URL and color, plus two JSON objects a caller can attach and read back. After construction
 * only the selected flag and the two JSON objects can change, and toJSON exports text, key and
 * icon URL.
 */
package com.Renrivo.android.slitte.widgets.dialogs.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ChaynsSelectDialogListItem {

    private Object m_key;
    private String m_value;
    private boolean m_isSelected;
    private String m_iconURL;
    private String m_iconColor;

    private JSONObject m_jsonObject;

    private JSONObject m_fbJSONObject;

    /**
     * Icon URL and color stay null with this constructor.
     */
    public ChaynsSelectDialogListItem(Object key, String value, boolean preselect) {
        m_key = key;
        m_value = value;
        m_isSelected = preselect;
    }

    public ChaynsSelectDialogListItem(String iconURL, String iconColor, Object key, String value, boolean preselect) {
        m_iconURL = iconURL;
        m_iconColor = iconColor;
        m_key = key;
        m_value = value;
        m_isSelected = preselect;
    }

    public String getValue() {
        return m_value;
    }

    public boolean isSelected() {
        return m_isSelected;
    }

    public void setSelected(boolean selected) {
        this.m_isSelected = selected;
    }

    public Object getKey() {
        return m_key;
    }

    public String getIconURL() {
        return m_iconURL;
    }

    public String getIconColor() {
        return m_iconColor;
    }

    public void setJSONObject(JSONObject _object) {
        m_jsonObject = _object;
    }

    public JSONObject getJSONObject() {
        return m_jsonObject;
    }

    public void setFBJSONObject(JSONObject _object) {
        m_fbJSONObject = _object;
    }

    public JSONObject getFBJSONObject() {
        return m_fbJSONObject;
    }

    /**
     * Keys are Text, Value and Image; JSONObject.put removes a key whose value is null, so an item
     * without an icon URL has no Image entry.
     */
    public JSONObject toJSON() {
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
