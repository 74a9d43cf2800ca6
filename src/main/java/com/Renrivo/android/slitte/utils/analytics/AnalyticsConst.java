/*
 * Holds fixed string constants for analytics categories, actions and one social network name; each
 * constant's value is the same as its own identifier.
 */
package com.Renrivo.android.slitte.utils.analytics;

public class AnalyticsConst {

    public static final String CAT_EVENT = "CAT_EVENT";
    public static final String CAT_NETWORK = "CAT_NETWORK";

    public static final String ACTION_LOGIN = "ACTION_LOGIN";
    public static final String ACTION_LOGOUT = "ACTION_LOGOUT";
    public static final String ACTION_CHECKIN = "ACTION_CHECKIN";
    public static final String ACTION_PERMISSION = "ACTION_PERMISSION";

    public static final String NETWORK_FACEBOOK = "NETWORK_FACEBOOK";
}
