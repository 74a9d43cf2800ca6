/*
 * Maps each connected network's type and mobile subtype onto NETWORK_TYPE, whose declaration order
 * ranks connections from none up to ethernet. getNetworkInfo walks all networks and keeps the
 * connected one that ranks highest.
 */
package com.Renrivo.android.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    public static NetworkInfo getNetworkInfo(Context _context) {
        NetworkInfo networkInfo = null;
        // Uses the system connectivity service, so the context must be able to reach it.
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        if (netInfo != null) {
            for (NetworkInfo tempNetworkInfo : netInfo) {
                if (tempNetworkInfo.isConnected()) {
                    NETWORK_TYPE type = getType(tempNetworkInfo.getType(), tempNetworkInfo.getSubtype());
                    // The comparison is strict, so on a tie the network seen first is kept. With
                    // WIFI (ordinal 16) and LTE (15) both connected, WIFI wins.
                    if (networkInfo == null || type.ordinal() > getType(networkInfo.getType(), networkInfo.getSubtype()).ordinal()) {
                        networkInfo = tempNetworkInfo;
                    }
                }
            }

        }
        // Returns null when no network is connected.
        return networkInfo;
    }

    /**
     * Wi-Fi and Ethernet map directly, and mobile networks map by subtype. Unlisted subtypes and
     * every other type give NETWORK_TYPE_UNKNOWN, and NO_NETWORK is never returned here.
     */
    public static NETWORK_TYPE getType(int type, int subType) {
        NETWORK_TYPE networkType;
        if (type == ConnectivityManager.TYPE_WIFI) {
            networkType = NETWORK_TYPE.WIFI;
        } else if (type == ConnectivityManager.TYPE_ETHERNET) {
            networkType = NETWORK_TYPE.ETHERNET;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    networkType = NETWORK_TYPE.CDMA_1xRTT;
                    break;
                // Plain CDMA shares the CDMA_1xRTT rank.
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    networkType = NETWORK_TYPE.CDMA_1xRTT;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    networkType = NETWORK_TYPE.EGDE;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    networkType = NETWORK_TYPE.EHRPD;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    networkType = NETWORK_TYPE.CDMA_EVDO_0;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    networkType = NETWORK_TYPE.CDMA_EVDO_A;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    networkType = NETWORK_TYPE.CDMA_EVDO_B;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    networkType = NETWORK_TYPE.GPRS;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    networkType = NETWORK_TYPE.HSDPA;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    networkType = NETWORK_TYPE.HSPA;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    networkType = NETWORK_TYPE.HSPAP;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    networkType = NETWORK_TYPE.HSUPA;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    networkType = NETWORK_TYPE.UMTS;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkType = NETWORK_TYPE.IDEN;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkType = NETWORK_TYPE.LTE;
                    break;
                default:
                    networkType = NETWORK_TYPE.NETWORK_TYPE_UNKNOWN;
                    break;
            }
        } else {
            networkType = NETWORK_TYPE.NETWORK_TYPE_UNKNOWN;
        }
        return networkType;
    }

    /**
     * Ranking uses ordinal(), not value; the two agree because each value equals its position, so
     * reordering constants changes which network wins.
     */
    public enum NETWORK_TYPE {
        NO_NETWORK(0),
        NETWORK_TYPE_UNKNOWN(1),
        IDEN(2),
        GPRS(3),
        EGDE(4),
        CDMA_1xRTT(5),
        CDMA_EVDO_0(6),
        CDMA_EVDO_A(7),
        CDMA_EVDO_B(8),
        UMTS(9),
        EHRPD(10),
        HSDPA(11),
        HSPA(12),
        HSPAP(13),
        HSUPA(14),
        LTE(15),
        WIFI(16),
        ETHERNET(17);

        private int value;

        NETWORK_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
