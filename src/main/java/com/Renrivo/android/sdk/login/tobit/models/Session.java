/*
 * Keeps one process-wide login session, based on either Tobit credentials or a Facebook access
 * token, restores it from Preferences when it is first requested and persists changes back.
 * getActiveSession creates the single instance, whose constructor reloads the stored fields and
 * immediately calls renewToken; openSession stores new credentials and also renews. renewToken
 * asks TobitLoginNet, on an AsyncTask, for a fresh web token, and reinitSession applies the
 * answer, decoding the token payload and reporting the outcome through the static LoginInterface.
 * UAC group membership is kept alongside, with per-group active flags that survive list updates
 * but are not persisted.
 */
package com.Renrivo.android.sdk.login.tobit.models;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.Renrivo.android.sdk.R;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.sdk.login.tobit.Prefs;
import com.Renrivo.android.sdk.login.tobit.UACGroupIDs;
import com.Renrivo.android.sdk.login.tobit.interfaces.LoginInterface;
import com.Renrivo.android.sdk.login.tobit.models.json.WebTokenData;
import com.Renrivo.android.sdk.login.tobit.models.json.response.TobitLoginResponse;
import com.Renrivo.android.sdk.login.tobit.network.TobitLoginNet;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONObject;

public class Session
{
    /**
     * Singleton slot; clearSession resets it so that the next getActiveSession rebuilds the
     * session from Preferences.
     */
    private static Session m_activeSession; //static session
    /**
     * Static and shared by every instance. Each non-null listener passed to getActiveSession
     * replaces the previous one, and all onLogin calls go to whichever listener was set last.
     */
    private static LoginInterface m_interface;

    private SessionStatus m_sessionStatus = SessionStatus.NOT_LOGGED_IN;

    private Context m_context;

    private LoginTypes m_loginType;
    private String m_webToken;
    private WebTokenData m_webTokenData;
    private String m_alias;
    /**
     * For Tobit logins this holds the salted MD5 hex digest from getMD5Hash, not the typed
     * password.
     */
    private String m_password;
    private String m_accessToken;
    private ArrayList<UACGroup> m_uacGroups;

    private int m_locationID;

    private Session(Context _context)
    {
        m_context = _context;

        // Status and login type are persisted as enum ordinals, so reordering SessionStatus or
        // LoginTypes changes what stored data means. A missing key gives ordinal 0, which is
        // NOT_LOGGED_IN and the first LoginTypes value.
        m_sessionStatus = SessionStatus.values()[Preferences.getPreference(m_context, Prefs.SESSION_STATUS, 0)];

        m_loginType = LoginTypes.values()[Preferences.getPreference(m_context, Prefs.LOGIN_TYPE, 0)];
        m_webToken = Preferences.getPreference(m_context, Prefs.WEB_TOKEN, null);
        m_webTokenData = this.deserializeToken(m_webToken);
        m_alias = Preferences.getPreference(m_context, Prefs.ALIAS, null);
        m_password = Preferences.getPreference(m_context, Prefs.PASSWORD, null);

        m_accessToken = NewFacebookManager.getINSTANCE().getAccessToken();

        //deserialise json data
        final String jsonUacGroups = Preferences.getPreference(m_context, Prefs.UAC_GROUPS, null);
        if(jsonUacGroups != null)
        {
            Gson gson = new Gson();
            // UACGroup.active is transient, so each group comes back with active true from its
            // no-arg constructor. A stored "null" string yields null here, hence the check below.
            m_uacGroups = gson.fromJson(jsonUacGroups, new TypeToken<ArrayList<UACGroup>>(){}.getType());
            if(m_uacGroups != null)
            {
                for(int i = 0; i < m_uacGroups.size(); i++)
                {
                    // After a restore only the administrator group starts inactive; every other
                    // group is active.
                    if(m_uacGroups.get(i).getGroupID() == UACGroupIDs.UAC_GROUP_ADMINSTRATOR_ID)
                    {
                        m_uacGroups.get(i).setActive(false);
                        break;
                    }
                }
            }
        }

        // A stored Facebook token together with login type NONE is read as a Facebook login.
        if(m_accessToken != null && m_loginType == LoginTypes.NONE) //compatibility with old data
            m_loginType = LoginTypes.FACEBOOK;

        m_locationID = _context.getResources().getInteger(R.integer.locationid);

        // A Facebook session without a token cannot be renewed, so it is logged out, which
        // persists FORCE_LOGOUT and clears all credentials.
        if((m_accessToken == null || m_accessToken.length() == 0) && m_loginType == LoginTypes.FACEBOOK)
            this.logout();

        //renew old tokens
        renewToken();
    }

    //get active session
    public static Session getActiveSession(Context _context)
    {
        return Session.getActiveSession(_context, null);
    }

    public static Session getActiveSession(Context _context, LoginInterface _interface)
    {
        if(_interface != null)
            m_interface = _interface;
        // The listener is stored before construction, so the renewal started in the constructor
        // can report to it. Later calls return the existing instance and never re-read
        // Preferences.
        if(m_activeSession == null)
            m_activeSession = new Session(_context);
        return m_activeSession;
    }

    //callback function to login
    public void openSession(String _webToken, String _alias, String _password)
    {
        this.openSession(LoginTypes.TOBIT, _webToken, _alias, _password, null);
    }

    public void openSession(String _webToken, String _accessToken)
    {
        this.openSession(LoginTypes.FACEBOOK, _webToken, null, null, _accessToken);
    }

    /**
     * m_webTokenData is not decoded here; it is refreshed only when a renewal succeeds in
     * reinitSession. The Facebook path leaves m_alias and m_password as they were.
     */
    private void openSession(LoginTypes _loginType, String _webToken, String _alias, String _password, String _accessToken)
    {
        m_loginType = _loginType;
        m_webToken = _webToken;
        if(_loginType == LoginTypes.TOBIT)
        {
            WebTokenData tokenData = this.deserializeToken(m_webToken);
            // The payload of the passed token decides whether the password is uppercased before
            // hashing; with no decodable token it is hashed as given.
            boolean passwordUppercase = (tokenData != null && tokenData.isUpperCase()); //check for uppercase password
            m_alias = _alias;
            m_password = getMD5Hash(_password != null && passwordUppercase ? _password.toUpperCase() : _password); //save MD5 Hashed password
        }
        m_accessToken = _accessToken;
        Preferences.setPreference(m_context, Prefs.LOGIN_TYPE, m_loginType.ordinal());
        Preferences.setPreference(m_context, Prefs.WEB_TOKEN, m_webToken);
        Preferences.setPreference(m_context, Prefs.ALIAS, m_alias);
        Preferences.setPreference(m_context, Prefs.PASSWORD, m_password);

        renewToken();
    }

    public void forceRenewToken()
    {
        renewToken();
    }

    //getters
    public String getWebToken()
    {
        return m_webToken;
    }

    public WebTokenData getWebTokenData()
    {
        return m_webTokenData;
    }

    public String getAlias()
    {
        return m_alias;
    }

    public String getPassword()
    {
        return m_password;
    }

    public String getAccessToken()
    {
        return m_accessToken;
    }

    public int getLocationID()
    {
        return m_locationID;
    }

    public LoginTypes getLoginType()
    {
        return m_loginType;
    }

    //call new token from server
    private void renewToken()
    {
        // Tobit renewal needs both alias and password, and Facebook renewal needs a non-empty
        // access token. Otherwise the listener hears NOT_LOGGED_IN at once, on the calling thread.
        if(((m_alias != null && m_password != null) && m_loginType == LoginTypes.TOBIT) || ((m_accessToken != null && m_accessToken.length() > 0) && m_loginType == LoginTypes.FACEBOOK)) //token already availible -> renew
        {
            // The network call and every onLogin from this branch run on the AsyncTask's
            // background thread, so listeners must hand UI work to the main thread.
            new AsyncTask<String, Void, Void>()
            {
                @Override
                protected Void doInBackground(String... params)
                {
                    TobitLoginNet tobitLoginNet = new TobitLoginNet();
                    TobitLoginResponse response = null;
                    switch(m_loginType)
                    {
                        case TOBIT:
                            response = tobitLoginNet.renew(Session.this);
                            break;
                        case FACEBOOK:
                            response = tobitLoginNet.renewFB(Session.this);
                            break;
                    }
                    // A null response leaves all state untouched and reports the current status as
                    // both new and old.
                    if(response == null)
                    {
                        if(m_interface != null)
                            m_interface.onLogin(m_sessionStatus, m_sessionStatus); //call interface with old content
                    }
                    else
                        reinitSession(response);
                    return null;
                }
            }.execute("");
        }
        else //no token -> restart
        {
            if(m_interface != null)
                m_interface.onLogin(SessionStatus.NOT_LOGGED_IN, m_sessionStatus); //call callback for login and return with invalid status
        }
    }

    public void clearSession()
    {
        // logout has already persisted the cleared state, so the fresh instance built next
        // restores FORCE_LOGOUT with no credentials.
        this.logout();
        m_activeSession = null;
    }

    //logout session
    public void logout()
    {
        // Resets both memory and Preferences but does not notify the listener; callers that need a
        // callback, such as reinitSession, invoke it themselves.
        m_sessionStatus = SessionStatus.FORCE_LOGOUT;
        m_loginType = LoginTypes.NONE;
        m_webToken = null;
        m_alias = null;
        m_password = null;
        m_accessToken = null;
        m_uacGroups = null;

        Preferences.setPreference(m_context, Prefs.LOGIN_TYPE, m_loginType.ordinal());
        Preferences.setPreference(m_context, Prefs.WEB_TOKEN, m_webToken);
        Preferences.setPreference(m_context, Prefs.ALIAS, m_alias);
        Preferences.setPreference(m_context, Prefs.PASSWORD, m_password);
        Preferences.setPreference(m_context, Prefs.SESSION_STATUS, m_sessionStatus.ordinal());
        Preferences.setPreference(m_context, Prefs.UAC_GROUPS, null);
    }

    /**
     * Groups are kept only while the status is LOGGED_IN; in any other status null is stored.
     * Active flags are then copied from old groups with the same ID, so old [1 inactive, 5
     * inactive] and new [5 active, 7 active] give 5 inactive and 7 active. Old groups missing from
     * the new list are dropped.
     */
    public void setUACGroups(ArrayList<UACGroup> _uacGroups)
    {
        ArrayList<UACGroup> oldUACGroups;
        if(m_uacGroups != null)
        {
            // A shallow copy, so the old flags stay readable after m_uacGroups is replaced.
            oldUACGroups = (ArrayList<UACGroup>) m_uacGroups.clone();
        }
        else
        {
            oldUACGroups = new ArrayList<UACGroup>();
        }

        if(m_sessionStatus == SessionStatus.LOGGED_IN)
            m_uacGroups = _uacGroups;
        else
            m_uacGroups = null;
        Gson gson = new Gson();
        // Gson writes the string "null" for a null list. Active flags are transient and never
        // saved, so persisting before the merge loses nothing.
        Preferences.setPreference(m_context, Prefs.UAC_GROUPS, gson.toJson(m_uacGroups));

        if(m_uacGroups != null)
        {
            for(int i = 0; i < m_uacGroups.size(); i++)
            {
                for(int y = 0; y < oldUACGroups.size(); y++)
                {
                    if(oldUACGroups.get(y).getGroupID() == m_uacGroups.get(i).getGroupID())
                    {
                        m_uacGroups.get(i).setActive(oldUACGroups.get(y).isActive());
                        break;
                    }
                }
            }
        }
    }

    public ArrayList<UACGroup> getUACGroups()
    {
        return m_uacGroups;
    }

    /**
     * Builds the group list for a web-service call: active group IDs in list order, then
     * UAC_GROUP_SPECIAL_ADMIN when the administrator group is present, whether active or not.
     * Groups 0 active, 1 inactive and 5 active give [0, 5, -1]; a null or empty list yields an
     * empty result.
     */
    public ArrayList<Integer> getEnabledUACGroupIDs()
    {
        boolean isAdmin = false;
        ArrayList<Integer> retval = new ArrayList<Integer>();
        if(m_uacGroups != null && m_uacGroups.size() > 0)
        {
            for(UACGroup group : m_uacGroups)
            {
                //create array for WebService Call
                if(group.getGroupID() == UACGroupIDs.UAC_GROUP_ADMINSTRATOR_ID) //if admin add admin at last
                    isAdmin = true;
                if(group.isActive())
                    retval.add(group.getGroupID());
            }
            if(isAdmin)
                retval.add(UACGroupIDs.UAC_GROUP_SPECIAL_ADMIN);
        }
        return retval;
    }

    //private stuff
    private void reinitSession(TobitLoginResponse _response)
    {
        if(_response == null) //check for loginData
        {
            if(m_interface != null)
                m_interface.onLogin(m_sessionStatus, m_sessionStatus); //call interface with old content
        }
        else //loginData is valid
        {
            SessionStatus oldStatus = m_sessionStatus;
            // A response that is neither successful nor a forced logout changes nothing and
            // triggers no callback.
            if(_response.getStatus().isSuccess()) //check server response
            {
                m_webToken = _response.getWebToken();
                m_webTokenData = this.deserializeToken(m_webToken);
                Preferences.setPreference(m_context, Prefs.WEB_TOKEN, m_webToken);
                m_sessionStatus = SessionStatus.LOGGED_IN;
                Preferences.setPreference(m_context, Prefs.SESSION_STATUS, m_sessionStatus.ordinal());
                if(m_interface != null)
                    m_interface.onLogin(m_sessionStatus, oldStatus); //call interface with new content
            }
            else if(_response.getStatus().forceLogout())
            {
                // oldStatus still holds the prior status for the callback below, although logout
                // sets this same value again.
                m_sessionStatus = SessionStatus.FORCE_LOGOUT;

                this.logout(); //logout and call interface with invalid status
                if(m_interface != null)
                    m_interface.onLogin(m_sessionStatus, oldStatus);
            }
        }
    }

    /**
     * Returns the payload of a three-part, dot-separated token as WebTokenData. Null, empty,
     * wrongly shaped or undecodable input gives null, and errors are printed rather than thrown.
     */
    private WebTokenData deserializeToken(String _webToken)
    {
        WebTokenData retval = null;
        if(_webToken != null && _webToken.length() > 0)
        {
            try
            {
                String[] tokenParts = _webToken.split("\\.");
                if(tokenParts.length == 3)
                {
                    String base64payLoad = tokenParts[1];
                    if(base64payLoad.length() > 0)
                    {
                        // The payload is base64url; mapping - and _ to + and / turns it into plain
                        // Base64 for android.util.Base64.
                        base64payLoad = base64payLoad.replace("-", "+");
                        base64payLoad = base64payLoad.replace("_", "/");

                        // Restores stripped padding: a 10-character payload (10 % 4 = 2) gets "=="
                        // and an 11-character one gets "=". A remainder of 1 is never a valid
                        // Base64 length and is left for decode to reject.
                        switch(base64payLoad.length() % 4)
                        {
                            case 1:
                                break;
                            case 2:
                                base64payLoad += "==";
                                break;
                            case 3:
                                base64payLoad += "=";
                                break;
                        }
                        // The decoded bytes are read with the platform default charset.
                        String payLoad = new String(Base64.decode(base64payLoad, Base64.DEFAULT));
                        JSONObject jsonObject = new JSONObject(payLoad);
                        retval = new WebTokenData(jsonObject);
                    }

                }
            }
            catch(Exception _ex)
            {
                _ex.printStackTrace();
            }
        }
        return retval;
    }

    //hashes password
    private String getMD5Hash(String _value)
    {
        // Returns 32 lowercase hex digits, or the empty string if MD5 is unavailable.
        String retval = "";
        try
        {
            // Stored hashes depend on these exact prefix and suffix bytes, and getBytes uses the
            // platform default charset.
            String valueWithSalt = "Hurz" + _value + "!"; //add salt
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(valueWithSalt.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();

            for(byte messageByte : messageDigest)
            {
                // Masking with 0xFF maps negative bytes to 0–255, and the loop pads each byte to
                // two digits, so 0x0A becomes "0a" rather than "a".
                String h = Integer.toHexString(0xFF & messageByte);
                while(h.length() < 2)
                    h = 0 + h;
                hexString.append(h);
            }
            retval = hexString.toString();
        }
        catch(NoSuchAlgorithmException _ex)
        {
            _ex.printStackTrace();
        }
        return retval;
    }
}
