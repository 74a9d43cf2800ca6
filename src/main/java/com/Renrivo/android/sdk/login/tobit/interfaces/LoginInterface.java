package com.Renrivo.android.sdk.login.tobit.interfaces;

import com.Renrivo.android.sdk.login.tobit.models.SessionStatus;

public interface LoginInterface
{
    //called on every login to check if login succeeded
    void onLogin(SessionStatus _status, SessionStatus _oldstatus);
}
