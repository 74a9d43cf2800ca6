// Stand-in for Google Play services analytics' com.google.android.gms.analytics.Tracker.
// No network: each hit it is sent is kept in memory, merged with the values set on the tracker
// (tracking id, screen name, advertising id collection), as the real tracker would send it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> m_params = new HashMap<String, String>();
    private final List<Map<String, String>> m_sentHits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        m_params.put("&tid", trackingId);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        m_params.put("&ate", enabled ? "1" : "0");
    }

    public void setScreenName(String screenName) {
        m_params.put("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(m_params);
        hit.putAll(params);
        m_sentHits.add(hit);
    }

    /** The hits sent so far, oldest first (what the real tracker would have dispatched). */
    public List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(m_sentHits);
    }
}
