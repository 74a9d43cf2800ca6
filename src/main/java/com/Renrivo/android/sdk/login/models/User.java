/*
 * Immutable value holding a Facebook ID, first name, last name and access token. All four are set
 * once by the constructor, and there are no setters. LoginData carries one instance of it.
 */
package com.Renrivo.android.sdk.login.models;

public class User
{
    private String m_facebookID;
    private String m_facebookFirstName;
    private String m_facebookLastName;
    private String m_facebookAccessToken;

    public User(String _facebookID, String _facebookFirstName, String _facebookLastName, String _facebookAccessToken)
    {
        m_facebookID = _facebookID;
        m_facebookFirstName = _facebookFirstName;
        m_facebookLastName = _facebookLastName;
        m_facebookAccessToken = _facebookAccessToken;
    }

    public String getFacebookID()
    {
        return m_facebookID;
    }

    public String getFacebookFirstName()
    {
        return m_facebookFirstName;
    }

    public String getFacebookLastName()
    {
        return m_facebookLastName;
    }

    public String getFacebookAccessToken()
    {
        return m_facebookAccessToken;
    }
}
