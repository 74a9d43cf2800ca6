package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.beacon.models.SlitteBeacon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for a Beacon object.
 */
public class BeaconModel extends SlitteBeacon
{
    /**
     * @brief ID The id of the beacon.
     */
	private int    m_id              = 0;
    
    /**
     * @brief Action The action id of the beacon.
     */
    private int    m_action          = 0;
    
    /**
     * @brief ActionParameter The additional parameter for the beacon action
     */
    private String m_actionParameter = null;
    
    /**
     * @brief PushMessage The push message of the beacon.
     */
    private String m_pushMessage     = null;
    
    /**
     * @brief Latitude The latitude of a beacon
     */
    private double m_latitude        = 0.0d;
    
    /**
     * @brief Longitude The longitude of a beacon
     */
    private double m_longitude       = 0.0d;
    
    /**
     * @brief ShowName Describes a beacon.
     */
    private String m_showName        = null;
    
    
    /**
     * @brief BeaconModel Sets the values in the super class
     * @param _mac The beacon mac address
     * @param _uuid The beacon uuid
     * @param _major The beacon major number
     * @param _minor The beacon minor number
     */
    public BeaconModel(String _mac, String _uuid, int _major, int _minor) {
		super(_mac, _uuid, _major, _minor);
    }
	
    /**
     * @brief setID Sets the id
     * @param _id The id of a beacon
     */
	public void setID(int _id) {
		this.m_id = _id;	
	}
	
	/**
	 * @brief getID Returns the id
	 * @return The id of a beacon
	 */
	public int getID() {
		return this.m_id;
	}
	
	/**
	 * @brief setAction Sets the beacon action
	 * @param _action Beacon action id
	 */
	public void setAction(int _action) {
		
		m_action = _action;
	}
	
	/**
	 * @brief getAction Returns the beacon action
	 * @return The action id of a beacon
	 */
	public int getAction() {
		
		return m_action;
	}
	
	/**
	 * @brief setActionParameter Sets the beacon action parameter
	 * @param _actionParameter The additional value for the beacon action
	 */
	public void setActionParameter(String _actionParameter) {
		
		m_actionParameter = _actionParameter;
	}
	
	/**
	 * @brief getActionParameter Returns the beacon action parameter
	 * @return The action parameter
	 */
	public String getActionParameter() {
		
		return m_actionParameter;
	}
	
	/**
	 * @brief setPushMessage Sets the push message 
	 * @param _pushMessage The message
	 */
	public void setPushMessage(String _pushMessage) {
		
		m_pushMessage = _pushMessage;
	}
	
	/**
	 * @brief getPushMessage Returns the push message
	 * @return The message
	 */
	public String getPushMessage() {
		
		return m_pushMessage;
	}
	
	/**
	 * @brief setLatitude Sets the latitude of a beacon
	 * @param _latitude The latitude value
	 */
	public void setLatitude(double _latitude) {
		
		m_latitude = _latitude;
	}

	/**
	 * @brief getLatitude Returns the latitude value
	 * @return The latitude value
	 */
	public double getLatitude() {
		
		return m_latitude;
	}

	/**
	 * @brief setLongitude Sets the longitude of a beacon
	 * @param _longitude The longitude value
	 */
	public void setLongitude(double _longitude) {
		
		m_longitude = _longitude;
	}
	
	/**
	 * @brief getLongitude Returns the longitude value
	 * @return The longitude value
	 */
	public double getLongitude() {
		
		return m_longitude;
	}

	/**
	 * @brief setShowName Sets a describing name for the beacon
	 * @param _showName Describing name
	 */
	public void setShowName(String _showName) {
	
		m_showName = _showName;
	}

	/**
	 * @brief getShowName Returns the describing name for the beacon
	 * @return Describing name
	 */
	public String getShowName() {
		
		return m_showName;
	}
	
	/**
	 * @brief getSubNumber Returns the sub number of a beacon
	 * @return The tobit minor if it is positive, otherwise the minor
	 */
	public int getSubNumber() {
		
		// A positive tobit minor takes precedence; zero or negative falls back to the plain minor.
		return (getTobitMinor() > 0) ? getTobitMinor() : getMinor() ;
	}
	
	/**
     * @brief isSlitteBeacon Compares uuid, major and minor; major and minor 0 match any major and minor
     * @param _beacon
     * @return true, if it is the same beacon. Otherwise it returns false.
     */
    public boolean isSlitteBeacon(SlitteBeacon _beacon) {
    	
    	// Both UUIDs must match. This beacon's major and minor both 0 act as a wildcard that
    	// matches any major and minor; only this side is checked for the wildcard.
    	return ( getUUID().equals(_beacon.getUUID()) &&
				( ((getMajor() == _beacon.getMajor()) && (getMinor() == _beacon.getMinor()) )|| ((getMajor() == 0) && (getMinor() == 0)) ));
    }
	
    /**
     * @brief toJSONForHistory Creates the beacon json representation to add parts of it to the beacons history
     * @return The json representation
     */
    public JSONObject toJSONForHistory() {
    	
		JSONObject retval = new JSONObject();
		
		// Each put has its own try block, so one failed key does not drop the keys after it.
		try {
			retval.put("ID", m_id);	
		} catch (JSONException e) { e.printStackTrace();	}

		try {	retval.put("UUID", getUUID());	} catch (JSONException e) {	e.printStackTrace(); }
		try {	retval.put("Subnumber", getSubNumber());	} catch (JSONException e) { e.printStackTrace(); }
		// The history timestamp is the time the beacon was last found.
		try {	retval.put("Timestamp", getLastFound());	} catch (JSONException e) {	e.printStackTrace();}
		
		try {	retval.put("ShowName", m_showName);	} catch (JSONException e) {	e.printStackTrace();}
		
		// When both tobit values are -1, the plain major and minor go under "Major" and "Minor".
		// Otherwise the tobit values take those keys and the plain values move to "MajorV2" and
		// "MinorV2".
		if ((getTobitMajor() == -1) && (getTobitMinor() ==  -1)) {
			try {	retval.put("Major", getMajor());	} catch (JSONException e) {	e.printStackTrace();}
			try {	retval.put("Minor", getMinor());	} catch (JSONException e) {	e.printStackTrace();}
		} else {
			try {	retval.put("Major", getTobitMajor());	} catch (JSONException e) {	e.printStackTrace();}
			try {	retval.put("Minor", getTobitMinor());	} catch (JSONException e) {	e.printStackTrace();}
			
			try {	retval.put("MajorV2", getMajor());	} catch (JSONException e) {	e.printStackTrace();}
			try {	retval.put("MinorV2", getMinor());	} catch (JSONException e) {	e.printStackTrace();}
		}

		return retval;		
    }

    /**
     * @brief toJSON Creates the beacon json representation
     * @return The json representation
     */
    public JSONObject toJSON() {
    	
		// Unlike toJSONForHistory, this always writes the plain major and minor and includes no
		// timestamp.
		JSONObject retval = new JSONObject();
		
		try {
			retval.put("Action", m_action);
		} catch (JSONException e) {
			e.printStackTrace();
		
		}
		
		try {	retval.put("ID", m_id);	} catch (JSONException e) { e.printStackTrace(); }
		try {	retval.put("Latitude", m_latitude);	} catch (JSONException e) {	e.printStackTrace();}
		try {	retval.put("Longitude", m_longitude);	} catch (JSONException e) {	e.printStackTrace();}
		try {	retval.put("Major", getMajor());	} catch (JSONException e) {	e.printStackTrace();}
		try {	retval.put("Minor", getMinor());	} catch (JSONException e) {	e.printStackTrace();}
		try {	retval.put("PushMessage", m_pushMessage);	} catch (JSONException e) {	e.printStackTrace();}
		try {	retval.put("ShowName", m_showName);	} catch (JSONException e) {	e.printStackTrace();}
		try {	retval.put("ActionParameter", m_actionParameter);	} catch (JSONException e) {	e.printStackTrace();}
		try {	retval.put("UUID", getUUID());	} catch (JSONException e) {	e.printStackTrace(); }

		
		
		return retval;		
    }    
}
