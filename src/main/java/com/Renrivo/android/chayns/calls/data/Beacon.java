/*
 * Holds one beacon's identifiers, position, timestamp and texts. The fields are protected and have
 * no setters, so only subclasses or code in this package can fill them, and callers read them
 * through the getters.
 */
package com.Renrivo.android.chayns.calls.data;

public class Beacon {
    /**
     * majorV2 and minorV2 start at -1 while every other int starts at 0, so a value of -1 shows
     * that no V2 number was assigned.
     */
    protected int major, minor, majorV2 = -1, minorV2 = -1,subNumber, id;
    protected double latitude, longitude;
    protected long timestamp;
    protected String uuid, showName, actionParamter, pushMessage;

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getShowName() {
        return showName;
    }

    public int getSubNumber() {
        return subNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getMajorV2() {
        return majorV2;
    }

    public int getMinorV2() {
        return minorV2;
    }

    public String getActionParamter() {
        return actionParamter;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPushMessage() {
        return pushMessage;
    }
}
