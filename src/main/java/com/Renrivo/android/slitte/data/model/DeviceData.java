package com.Renrivo.android.slitte.data.model;

import android.content.Context;
import android.os.Build;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class containing device data.
 */
public class DeviceData
{
    /**
     * @brief m_strDeviceId The device id
     */
    private String m_strDeviceId    = null;

    /**
     * @brief m_strDeviceToken The device token
     */
    private String m_strDeviceToken = null;

    /**
     * @brief m_strSysName The system name
     */
    private String m_strSysName     = null;

    /**
     * @brief m_strSysVersion The system version
     */
    private String m_strSysVersion  = null;

    /**
     * @brief Constructor.
     * 
     * @param _context The context.
     */
    public DeviceData(Context _context)
    {
        // All values are captured once, at construction; a later token change is not picked up by
        // this object.
        m_strDeviceId = DeviceIdentifier.getDeviceIdentifier(_context);
        m_strDeviceToken = StaticMethods.getC2DMRegistrationIDFromPrefs(_context);
        // The system name is always "Android"; the version comes from Build.VERSION.RELEASE.
        m_strSysName = "Android";
        m_strSysVersion = Build.VERSION.RELEASE;
    }

    /**
     * 
     * Creates a {@link JSONObject} object from the {@link DeviceData} object.
     * 
     * @return {@link JSONObject} object, or null on error
     */
    public JSONObject toJSON()
    {
        Logger.enter();
        // On any JSONException, any partly filled object is discarded, so callers get either all
        // four keys or null.
        JSONObject jsonMain = null;

        try
        {
            jsonMain = new JSONObject();
            jsonMain.put("UDID", m_strDeviceId);
            jsonMain.put("DeviceToken", m_strDeviceToken);
            jsonMain.put("SysName", m_strSysName);
            jsonMain.put("SysVersion", m_strSysVersion);
        } catch (JSONException e)
        {
            e.printStackTrace();
            jsonMain = null;
        }

        return jsonMain;
    }
}
