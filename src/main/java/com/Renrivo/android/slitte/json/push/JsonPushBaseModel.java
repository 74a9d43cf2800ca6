/*
 * Mutable holder for a push payload: the strings T and B, an int index and a nested aps model,
 * each with a plain getter and setter and no validation.
 */
package com.Renrivo.android.slitte.json.push;

public class JsonPushBaseModel {

    // Field names match the keys of the push payload
    private String T;

    private String B;

    /**
     * Stays 0 until setIndex is called.
     */
    private int index;

    private JsonPushAPSModel aps;

    public String getT() {
        return T;
    }

    public void setT(String t) {
        T = t;
    }

    public JsonPushAPSModel getAps() {
        return aps;
    }

    public void setB(String b) {
        B = b;
    }

    public String getB() {
        return B;
    }

    public void setAps(JsonPushAPSModel aps) {
        this.aps = aps;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
