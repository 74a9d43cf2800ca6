/*
 * Key names under which Session stores its state through Preferences. Changing a value orphans any
 * data already saved under the old key.
 */
package com.Renrivo.android.sdk.login.tobit;

public class Prefs //holds Preferences Key values
{
    public static final String SESSION_STATUS = "SESSION_STATUS";
    public static final String LOGIN_TYPE = "LOGIN_TYPE";
    public static final String WEB_TOKEN = "WEB_TOKEN";
    public static final String ALIAS = "ALIAS";
    public static final String PASSWORD = "PASSWORD";
    public static final String UAC_GROUPS = "UAC_GROUPS";
}
