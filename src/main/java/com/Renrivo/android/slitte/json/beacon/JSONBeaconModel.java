/*
 * Read-only model for one beacon record. It holds the beacon's UUID, major and minor values, a
 * display name, an action code with its parameter, a push message and a latitude/longitude
 * position, and exposes each through a getter.
 */
package com.Renrivo.android.slitte.json.beacon;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import org.json.JSONObject;

public class JSONBeaconModel extends BaseJSONModel {

    private int ID;
    private String UUID;
    private int Major;
    private int Minor;
    private String ShowName;
    private int Action;
    private String ActionParameter;
    private String PushMessage;
    private double Latitude;
    private double Longitude;

    /**
     * Passes the JSON object to BaseJSONModel and lets any exception it throws reach the caller.
     * This class assigns no field and has no setters, so values come only from the base-class
     * construction or stay at Java defaults (0, 0.0, null).
     */
    public JSONBeaconModel(JSONObject _object) throws Exception {
        super(_object);
    }

    public int getID() {
        return ID;
    }

    public String getUUID() {
        return UUID;
    }

    public int getMajor() {
        return Major;
    }

    public int getMinor() {
        return Minor;
    }

    public String getShowName() {
        return ShowName;
    }

    public int getAction() {
        return Action;
    }

    public String getActionParameter() {
        return ActionParameter;
    }

    public String
    getPushMessage() {
        return PushMessage;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }
}
