package com.Renrivo.android.sdk.login.models;

//holds data with user attached
public class LoginData
{
    private User m_user;

    public void setUser(User _user)
    {
        m_user = _user;
    }

    public User getUser()
    {
        return m_user;
    }
}
