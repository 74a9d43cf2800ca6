package com.Renrivo.android.sdk.login.tobit.models;

//holds login status
public enum SessionStatus
{
    NOT_LOGGED_IN, LOGGED_IN, FORCE_LOGOUT;
}
