// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest:
// how often and how precisely FusedLocationProviderApi should ask for locations.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /**
     * Public in the library, as are getPriority and getInterval; here all three are
     * package-private.
     */
    static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int m_priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long m_interval = 3600000L;
    private long m_fastestInterval = 600000L;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        m_priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        m_interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        m_fastestInterval = millis;
        return this;
    }

    int getPriority() {
        return m_priority;
    }

    long getInterval() {
        return m_interval;
    }
}
