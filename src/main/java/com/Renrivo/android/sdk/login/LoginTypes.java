package com.Renrivo.android.sdk.login;

//how the user is logged in; the ordinal is stored, so NONE has to stay first
public enum LoginTypes
{
    NONE, TOBIT, FACEBOOK;
}
