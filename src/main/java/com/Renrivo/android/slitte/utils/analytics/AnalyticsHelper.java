/*
 * Sends each analytics hit to a list of Google Analytics trackers: one global tracker plus one for
 * each non-null ID in the static tracking-ID list. Configuration goes through the static setters,
 * which must run before the first getTracker call. The constructor reads the enable flag and the
 * ID list only once, and getTracker keeps that first instance. If analytics was disabled when the
 * instance was built, the tracker list stays empty and every send method does nothing.
 */
package com.Renrivo.android.slitte.utils.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsHelper {

    private static List<String> trackingIds;
    /**
     * Defaults to false, so without an earlier setEnableAnalytics(true) the helper builds no
     * trackers at all.
     */
    private static boolean m_enableAnalytics = false;

    private static AnalyticsHelper INSTANCE;

    private GoogleAnalytics m_analytics;
    private Tracker m_global;
    /**
     * Filled only by the constructor; every send method loops over this list, so an empty list
     * turns each of them into a no-op.
     */
    private ArrayList<Tracker> m_Trackers = new ArrayList<Tracker>();

    public AnalyticsHelper(Context _context) {
        if (m_enableAnalytics) {
            m_analytics = GoogleAnalytics.getInstance(_context);

            //Initialize the global app tracker.
            m_global = m_analytics.newTracker("UA-XXXXXXXX-X");
            m_global.enableAdvertisingIdCollection(true);

            //Add it to the list of all trackers.
            m_Trackers.add(m_global);

            //Add all sites that have a defined tracking ID.
            if(trackingIds != null && trackingIds.size() > 0) {
                for (int i = 0; i < trackingIds.size(); i++) {
                    // Null entries in the ID list are skipped rather than creating a tracker.
                    if(trackingIds.get(i) != null) {
                        Tracker newTracker = m_analytics.newTracker(trackingIds.get(i));
                        newTracker.enableAdvertisingIdCollection(true);
                        m_Trackers.add(newTracker);
                    }
                }
            }
        }
    }

    public static AnalyticsHelper getTracker(Context _context) {
        // The first caller's context builds the instance; later calls return that instance and
        // ignore their own context.
        if(INSTANCE == null)
            INSTANCE = new AnalyticsHelper(_context);
        return INSTANCE;
    }

    public static void setEnableAnalytics(boolean _value) {
        m_enableAnalytics = _value;
    }

    public static void setTrackingIds(List<String> ids) {
        trackingIds = ids;
    }

    /**
     * Sends one timing hit to every tracker; the value is converted from nanoseconds to milliseconds.
     */
    public void logTime(String _strCat, long _lTimeInNano, String _strName, String _strLabel) {
        for (Tracker tracker : m_Trackers) {
            // Integer division truncates the value: 2,500,000 ns is sent as 2 ms.
            tracker.send(new HitBuilders.TimingBuilder().setCategory(_strCat).setValue(_lTimeInNano / 1000000L).setVariable(_strName).setLabel(_strLabel).build());
        }
    }

    public void sendView(String _viewName) {
        for (Tracker tracker : m_Trackers) {
            // The screen name is set on the tracker itself, so it also stays on that tracker's
            // later hits.
            tracker.setScreenName(_viewName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public void sendSocial(String _networkName, String _networkAction, String _target) {
        for (Tracker tracker : m_Trackers) {
            tracker.send(new HitBuilders.SocialBuilder().setNetwork(_networkName).setAction(_networkAction).setTarget(_target).build());
        }
    }

    public void sendException(String _decription, boolean _fatal) {
        for (Tracker tracker : m_Trackers) {
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(_decription).setFatal(_fatal).build());
        }
    }

    public void sendEvent(String _category, String _action, String _label, long _value) {
        for (Tracker tracker : m_Trackers) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(_category).setValue(_value).setAction(_action).setLabel(_label).build());
        }
    }

    public void set(int _dimension, String _value) {
        for (Tracker tracker : m_Trackers) {
            // The custom dimension is sent on a screen view hit, so each call records a screen
            // view carrying the value.
            tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(_dimension, _value).build());
        }
    }
}
