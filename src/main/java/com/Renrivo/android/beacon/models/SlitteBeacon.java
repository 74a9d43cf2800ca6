/*
 * Holds one beacon's identifiers, its last-event time and two derived subnumbers, which stay -1
 * until a caller sets them.
 */
package com.Renrivo.android.beacon.models;

public class SlitteBeacon {

    private String m_mac;
    private String m_uuid;
    private int    m_minor;
    private int    m_major;
    /**
     * Milliseconds from System.currentTimeMillis, and 0 until setLastFound is called.
     */
    private long   m_lastfound;
    private int m_tobitMinor = -1;
    private int  m_tobitMajor = -1;

	public SlitteBeacon(String _mac, String _uuid, int _major, int _minor) {
        m_mac = _mac;
        m_uuid = _uuid;
        m_major = _major;
        m_minor = _minor;
	}

    public void setLastFound(long _timestamp) {
        m_lastfound = _timestamp;
    }

    public long getLastFound() {
        return m_lastfound;
    }

    public String getMac() {
        return m_mac;
    }

    public String getUUID() {
        return m_uuid;
    }

    public int getMinor() {
        return m_minor;
    }
    
    public void setMinor(int _minor) {
        this.m_minor = _minor;
    }

    public int getMajor() {
        return m_major;
    }
    
    public void setMajor(int _major) {
        this.m_major = _major;
    }

    public int getTobitMinor() {
        return m_tobitMinor;
    }

    public void setTobitMinor(int _minor) {
        this.m_tobitMinor = _minor;
    }

    public int getTobitMajor() {
        return m_tobitMajor;
    }

    public void setTobitMajor(int _major) {
        this.m_tobitMajor = _major;
    }

    /**
     * True once more than 40000 ms (40 s) have passed since lastFound, so a beacon that was never
     * stamped always counts as out of range.
     */
    public boolean notInRange() {
        return System.currentTimeMillis() - m_lastfound > 40000;
    }
}
