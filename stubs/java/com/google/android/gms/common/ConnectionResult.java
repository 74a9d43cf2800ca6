// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult
// (Play services as the app uses it is served by no registry).
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int m_errorCode;

    public ConnectionResult(int errorCode) {
        m_errorCode = errorCode;
    }

    public int getErrorCode() {
        return m_errorCode;
    }
}
