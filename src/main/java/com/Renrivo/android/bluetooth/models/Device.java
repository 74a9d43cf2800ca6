/*
 * Holds a device's name, MAC address and UUID strings, and turns them into a JSON object shaped as
 * Name, MacAddress and a UUIDS array of objects that each hold one UUID.
 */
package com.Renrivo.android.bluetooth.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device {
    private String m_name;
    private String m_macaddress;
    private ArrayList<String> m_uuids;

    public Device(String _name, String _macaddress, ArrayList<String> _uuids){
        m_name = _name;
        m_macaddress = _macaddress;
        m_uuids = _uuids;
    }

    public String getName() {
        return m_name;
    }

    public String getMacAddress() {
        return m_macaddress;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this Device and
     * in later toJSON output.
     */
    public ArrayList<String> getUUIDS(){return m_uuids;}

    public JSONObject toJSON(){
        JSONObject retval = new JSONObject();
        try {
            retval.put("Name",m_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            retval.put("MacAddress",m_macaddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null UUID list still yields an empty UUIDS array. Each put has its own catch, so a
        // failure on one key is printed and the other keys are still added.
        JSONArray uuids = new JSONArray();
        if (m_uuids != null) {
            for (String string : m_uuids) {
                JSONObject uuid = new JSONObject();
                try {
                    uuid.put("UUID",string);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                uuids.put(uuid);
            }
        }

        try {
            retval.put("UUIDS", uuids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retval;
    }
}
