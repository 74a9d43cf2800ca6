package com.Renrivo.android.DeviceIdentifierLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Produces a per-install identifier: ANDROID_ID when usable, otherwise a value persisted in shared
 * preferences and derived from the Wi-Fi MAC or a random number.
 */
public class DeviceIdentifier 
{
    private static final String TAG = "DeviceIdentifier";
    // Preferences
    private static final String UNIQUE_DEVICE_ID_PREF_NAME = "AWUniqueDeviceIdentifier";
    private static final int PREFERENCES_ACCESS_MODE = Context.MODE_PRIVATE;
    // ------------------------------------------------

    /**************************************************************************
     * Functions
     **************************************************************************
     */
    /**************************************************************************
     * Function name:   getRandomEightByteHexValue
     * Description:     Generates a random 64 bit value.
     * Input:           boolean - write log text?
     * Returns:         Random hex value as string (without 0x prefix).
     **************************************************************************
     */
    public static String getRandomEightByteHexValue( boolean _fLog )
    {
        String strGenerated = "";

        if (_fLog) {Log.d(TAG, "--- Entered getRandomValue()");}

        try
        {
            // Seeds from nanoTime plus a second SecureRandom's output, so two calls in the same
            // process do not share a seed.
            SecureRandom   random = SecureRandom.getInstance("SHA1PRNG");

            random.setSeed(   System.nanoTime()
                            + (new SecureRandom()).nextLong() );

            // toHexString drops leading zeros, so the result has 1 to 16 characters, not always
            // 16; for example 0x0abc yields "abc".
            strGenerated = Long.toHexString(random.nextLong());
        } 
        catch (NoSuchAlgorithmException _e) 
        {
            if ( _fLog == true )
                Log.e(TAG, "Unexpected exception", _e);
        }

        // On a missing algorithm the value stays "", so callers must handle an empty result.
        if ( strGenerated == null )
            strGenerated = "";

        return strGenerated;
    }

    /**************************************************************************
     * Function name:   getMacAddress
     * Description:     Returns the Wi-Fi MAC address
     * Input:           - Context
     *                  - boolean - write log text?
     * Returns:         MAC address as reported by the system (empty string on error)
     **************************************************************************
     */
    public static String getMacAddress(Context _context, boolean _fLog) 
    {
        String  strReturnValue = "";

        if (_fLog) {Log.d(TAG, "--- Entered getMacAddress()");}

        // Any failure (no Wi-Fi service, null info) falls through to "", the same as a null MAC.
        try
        {
            // Dealing with a Wifi Manager.
            WifiManager m_WifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);

            // Determine the Wifi current informations
            WifiInfo m_WifiInfo = m_WifiManager.getConnectionInfo();

            // Return a string representation of the MAC address of the Wifi
            strReturnValue = m_WifiInfo.getMacAddress();
        } 
        catch (Exception _e) 
        {    	
            if ( _fLog == true )
                Log.e(TAG, "Unexpected exception", _e);
        }

        if ( strReturnValue == null )
            strReturnValue = "";

        return strReturnValue;
    }

    /**************************************************************************
     * Function name:   idIsNotAllNulls
     * Description:     Is the id a valid unique string?
     *                  (criteria: is not an empty string, don't consist
     *                  purely of zeros)
     * Input:           - String which contains the ID
     *                  - boolean - write log text?
     * Returns:         boolean - true if it contains a character other than '0', otherwise false
     **************************************************************************
     */
    private static boolean idIsNotAllNulls( String _strDeviceID, boolean _fLog )
    {
        if ( _fLog )
            Log.d( TAG, "--- Entered idIsNotEmpty()" );

        try
        {
            // An empty string has no bytes, so it returns false like an all-'0' string; a null id
            // throws inside the try and also returns false.
            byte[] baValue = _strDeviceID.getBytes();

            for( int i=0; i<baValue.length; ++i )
            {
                if ( baValue[i] != (byte)'0' )
                    return true;
            }
        }
        catch( Exception _e )
        {
            Log.e(TAG, "Unexpected exception", _e);
        }

        return false;
    }

    /**************************************************************************
    * Function name:   getPreference
    * Description:     Get a shared preference for the UNIQUE_DEVICE_ID_PREF_NAME 
    *                  preference.
    * Input:           - Context
    *                  - String which contains the default value for the preference
    *                  - boolean - write log text?
    * Returns:         Preference value
    **************************************************************************
    */
    private static String getPreference( Context _context, String _strDefault, boolean _fLog )
    {
        String strPreferenceValue = _strDefault;

        if (_fLog) {Log.d(TAG, "--- Entered getPreference()");}

        try
        {
            // Uses the package name as the preferences file, so every caller in the same app
            // shares this one entry.
            SharedPreferences Preferences = _context.getSharedPreferences(_context.getPackageName(), PREFERENCES_ACCESS_MODE);
            strPreferenceValue = Preferences.getString(UNIQUE_DEVICE_ID_PREF_NAME, _strDefault );
        }
        catch( Exception _e )
        {
            if ( _fLog == true )
                Log.e(TAG, "Unexpected exception", _e);
        }

        return strPreferenceValue;
    }

    /**************************************************************************
     * Function name:   setPreference
     * Description:     Set a shared preference for the UNIQUE_DEVICE_ID_PREF_NAME 
     *                  preference.
     * Input:           - Context
     *                  - String which contains the value for the preference
     *                  - boolean - write log text?
     **************************************************************************
     */
    private static void setPreference( Context _context, String _strPreferenceValue, boolean _fLog )
    {
        if (_fLog) {Log.d(TAG, "--- Entered setPreference()");}

        SharedPreferences Preferences = _context.getSharedPreferences(_context.getPackageName(), PREFERENCES_ACCESS_MODE);
        SharedPreferences.Editor editor = Preferences.edit();
        editor.putString( UNIQUE_DEVICE_ID_PREF_NAME, _strPreferenceValue);    
        // commit writes synchronously and, unlike the other preference helpers, exceptions here
        // reach the caller.
        editor.commit();
    }

    /**************************************************************************
     * Function name:   removePreference
     * Description:     remove a shared preference with the given name.
     * Input:           - Context
     *                  - String which contains the preference name to remove
     *                  - boolean - write log text?
     **************************************************************************
     */
    private static void removePreference( Context _context, String _strPreferenceName, boolean _fLog )
    {
        // An empty name is ignored; a null name throws here before the try.
        if (_strPreferenceName.compareTo("") != 0)
        {
            try
            {
                SharedPreferences Preferences = _context.getSharedPreferences(_context.getPackageName(), PREFERENCES_ACCESS_MODE);
                SharedPreferences.Editor editor = Preferences.edit();
                editor.remove( _strPreferenceName );        
                editor.commit();
            }
            catch( Exception _e )
            {
                if ( _fLog == true )
                    Log.e(TAG, "Unexpected exception", _e);
            }
        }
    }

    /**************************************************************************
     * Function name:   removeSavedDeviceIdPreference
     * Description:     Removes a previously stored device ID (which is used to
     *                  identify each device uniquely) from the shared preferences.
     * Input:           - Context
     *                  - boolean - write log text?
     * Returns:         None
     **************************************************************************
     */    
    public static void removeSavedDeviceIdPreference( Context _context, boolean _fLog )
    {
        if (_fLog) {Log.d(TAG, "--- Entered removeSavedDeviceIdPreference()");}

        removePreference( _context, UNIQUE_DEVICE_ID_PREF_NAME, _fLog );
   }

    /**************************************************************************
     * Function name:   reduceToHexValues
     * Description:     Reduces a given string to Hex characters (0-9,a-f,A-F)
     * Input:           - String
     *                  - boolean - write log text?
     * Returns:         Hex value
     **************************************************************************
     */    
    public static String reduceToHexValues( final String _strValue, boolean _fLog )
    {
        String strReturnString = "";

        if (_fLog) {Log.d(TAG, "--- Entered reduceToHexValues()");}

        if(_strValue == null)
        {        
            if (_fLog) {Log.e(TAG, "Der uebergebene String war null!");}
        }
        else
        {
            try
            {
                // Works on bytes, so any multibyte character is dropped entirely, and output order
                // follows the input; "AA:bb" gives "AAbb".
                byte[] baString = _strValue.getBytes();

                for( int i=0; i<baString.length; ++i )
                {
                    byte c = baString[i];

                    // Is c a digit?
                    if (   ( (byte)'0' <= c && c <= (byte)'9' )
                       // lower case character
                       ||  ( (byte)'a' <= c && c <= (byte)'f' ) 
                       // upper case character
                       ||  ( (byte)'A' <= c && c <= (byte)'F' )
                       )
                    {
                        final byte[] baChar = {c};

                        strReturnString += new String(baChar);
                    }
                }
            }
            catch( Exception _e )
            {
                if ( _fLog == true )
                    Log.e(TAG, "Unexpected exception", _e);
            }
        }

        return strReturnString;
    }

    /**************************************************************************
     * Function name:   getDeviceIdentifier
     * Description:     Get a device identifier (depends on all currently used device IDs)
     * Input:           - Context
     * Returns:         Device ID
     **************************************************************************
     */    
    public static String getDeviceIdentifier( Context _context )
    {
        return getDeviceIdentifier( _context, false );
    }

    /**************************************************************************
     * Function name:   getDeviceIdentifier
     * Description:     Get a device identifier (depends on all currently used device IDs)
     * Input:           - Context
     *                  - boolean - write log text?
     * Returns:         Device ID
     **************************************************************************
     */    
    public static String getDeviceIdentifier( Context _context, boolean _fLog )
    {
        String strDeviceID = "";
        
        // Uses the application context for Settings and MAC lookups, while the preferences use the
        // caller's context.
        Context context = _context.getApplicationContext();

        // Retrieve the device id
        strDeviceID = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (_fLog) {Log.d(TAG, "--- Entered getDeviceIdentifier()");}

        // Device ID previously retrieved?
        if (strDeviceID == null)
        {
            // A null ANDROID_ID is treated as empty, so it falls back to the stored or
            // generated id.
            strDeviceID = "";
        }
        if (TextUtils.isEmpty(strDeviceID) ||
                !idIsNotAllNulls(strDeviceID, _fLog) ||
                TextUtils.equals(strDeviceID.toLowerCase(), FUCKED_UP_ANDROID_ID))
        {
            // First get a shared preference for the UNIQUE_DEVICE_ID_PREF_NAME preference
            // The preference value string will be an x if no entry is stored
            // (e.g. after calling removeSavedDeviceIdPreference())
            strDeviceID = getPreference( _context, "x", _fLog );

            // "x" is not a hex digit and generated ids never equal it, so it marks a missing
            // entry.
            if ( TextUtils.equals(strDeviceID, "x") )
            {
                // We haven't got a stored device id for the shared preferences, so generate one...

                // [1] Retrieve the devices Wi-Fi MAC address
                strDeviceID = getMacAddress( context, _fLog );

                if (!TextUtils.isEmpty(strDeviceID))
                {
                    // [2] Reduce the MAC address to hex characters
                    strDeviceID = reduceToHexValues( strDeviceID.toLowerCase(), _fLog );

                    /**************************************************************************
                     * Only use the hex value string if it has 12 to 15 characters and is not
                     * the system's placeholder MAC; it is padded with leading 'G' characters.
                     **************************************************************************
                     */    
                    if ((strDeviceID.length() >= 12) && (strDeviceID.length() <= 15)
                            && !TextUtils.equals(strDeviceID, "020000000000"))
                    {
                        // Add preceding 'G' characters until the device id is 16 characters long
                        StringBuilder b = new StringBuilder(strDeviceID);
                        // Pads from the current length up to 16; a 15-character value gets one
                        // 'G'.
                        for (int i = strDeviceID.length(); i < 16; i++)
                        {
                            b.insert(0, 'G');
                        }
                        strDeviceID = b.toString();                

                        setPreference( _context, strDeviceID, _fLog );

                        if (_fLog) {Log.d(TAG, "Used deviceId: " + strDeviceID );}
                    }
                    else
                    {
                        /**************************************************************************
                         * We couldn't retrieve a valid Mac address or Device id. 
                         * Use a generated random hex value as device ID instead, whose first
                         * character is shifted out of the hex range ('g'..'p' or 'q'..'v').
                         **************************************************************************
                         */    
                        strDeviceID = getRandomEightByteHexValue(_fLog).toLowerCase();
                        // A random value is never empty, since toHexString of any long has at
                        // least one digit.
                        byte[] baString = strDeviceID.getBytes();

                        // Bytes are only '0'-'9' or 'a'-'f' after toLowerCase, so the else branch
                        // needs no range check; '9' becomes 'p' and 'f' becomes 'v'.
                        if (((byte)'0' <= baString[0]) && (baString[0] <= (byte)'9')) // 0-9
                        {
                            // Shift digit into 'g'..'p' interval
                            baString[0] = (byte)(baString[0] + ((byte)'g' - (byte)'0'));
                        }
                        else // a-f
                        {
                            // Shift digit into 'q'..'v' interval
                            baString[0] = (byte)(baString[0] + ((byte)'q' - (byte)'a'));
                        }
                        // The changed first character can never be a hex digit, so a random id
                        // never looks like a MAC-derived one.
                        strDeviceID = new String(baString);

                        setPreference( _context, strDeviceID, _fLog );

                        if (_fLog) {Log.d(TAG, "Used deviceId: " + strDeviceID );}
                    }
                }
                else
                {
                    /**************************************************************************
                     * We couldn't retrieve a valid Mac address or Device id. 
                     * Use a generated random hex value as device ID instead, whose first
                     * character is shifted out of the hex range ('g'..'p' or 'q'..'v').
                     **************************************************************************
                     */
                    strDeviceID = getRandomEightByteHexValue(_fLog).toLowerCase();
                    byte[] baString = strDeviceID.getBytes();

                    if (((byte)'0' <= baString[0]) && (baString[0] <= (byte)'9')) // 0-9
                    {
                        // Shift digit into 'g'..'p' interval
                        baString[0] = (byte)(baString[0] + ((byte)'g' - (byte)'0'));
                    }
                    else // a-f
                    {
                        // Shift digit into 'q'..'v' interval
                        baString[0] = (byte)(baString[0] + ((byte)'q' - (byte)'a'));
                    }
                    strDeviceID = new String(baString);

                    setPreference( _context, strDeviceID, _fLog );

                    if (_fLog) {Log.d(TAG, "Used deviceId: " + strDeviceID);}
                }
            }
            else
            {
                // We got a stored shared preference entry with a valid device identifier, so grab it

                if (_fLog) {Log.d(TAG, "Used deviceId: " + strDeviceID );}
            }
        }
        else
        {
            if (_fLog) {Log.d(TAG, "Used deviceId: " + strDeviceID);}
        }

        return strDeviceID; 
    }

    /**************************************************************************
     * Members
     **************************************************************************
     */    
    public static final String FUCKED_UP_ANDROID_ID = "9774d56d682e549c";
}
