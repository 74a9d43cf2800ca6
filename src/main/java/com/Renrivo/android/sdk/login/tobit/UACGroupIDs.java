/*
 * Group ID constants. Session disables the administrator group on restore and appends
 * UAC_GROUP_SPECIAL_ADMIN to the enabled IDs when that group is present.
 */
package com.Renrivo.android.sdk.login.tobit;

public class UACGroupIDs { //holds the UAC Group IDs

    public static final int UAC_GROUP_USERS_ID = 0;
    public static final int UAC_GROUP_ADMINSTRATOR_ID = 1;
    public static final int UAC_GROUP_DEVELOPERS_ID = 22847;
    public static final String UAC_GROUP_DEVELOPERS = "Developers";

    public static final int UAC_GROUP_SPECIAL_ADMIN = -1;
}
