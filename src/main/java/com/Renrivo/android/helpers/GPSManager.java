/*
 * Wraps the fused location provider through the app's shared Google API client. It can stream
 * high-accuracy updates to one live listener at a time, read the last known location, or store
 * that location's coordinates as string preferences. getINSTANCE lazily creates one shared object,
 * but the public constructor also allows separate instances, each tracking its own listener.
 */
package com.Renrivo.android.helpers;

import android.Manifest;
import android.location.Location;
import android.support.annotation.RequiresPermission;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Timer;

public class GPSManager {

    private static GPSManager INSTANCE;
    private LocationListener m_LocationListener = null;

    private LocationListener m_liveLocationListener = null;

    private Timer m_10SecTimer = null;
    private Location m_Location = null;
    private boolean m_bHasLocation = true;

    public GPSManager() {

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static GPSManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new GPSManager();
        }
        return INSTANCE;
    }

    /**
     * Does nothing when no live listener is registered, so it is safe to call twice.
     */
    public void stopLiveLocationData() {
        if (null != m_liveLocationListener) {
            LocationServices.FusedLocationApi.removeLocationUpdates(SlitteApp.getGoogleApiClient(), m_liveLocationListener);
            m_liveLocationListener = null;
        }
    }

    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void startLiveLocationData(LocationListener _listener) {
        if (_listener != null) {
            // Switching to a different listener first removes the old one's updates. Passing null
            // re-requests updates for the stored listener, or does nothing if there is none.
            if (_listener != m_liveLocationListener) stopLiveLocationData();
            m_liveLocationListener = _listener;
        }

        if (null != m_liveLocationListener) {
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Asks for a fix every 500 ms, at most as often as that.
            locationRequest.setInterval(500);
            locationRequest.setFastestInterval(500);
            LocationServices.FusedLocationApi.requestLocationUpdates(SlitteApp.getGoogleApiClient(), locationRequest, m_liveLocationListener);
        }
    }

    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void saveLastKnwownLocation() {
        // Nothing is stored when the provider has no last location, so earlier preference values
        // stay in place.
        Location mLocation = LocationServices.FusedLocationApi.getLastLocation(SlitteApp.getGoogleApiClient());
        if (null != mLocation) {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", String.valueOf(mLocation.getLongitude()));
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", String.valueOf(mLocation.getLatitude()));
        }
    }

    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public Location getLastKnownLocation() {
        // May return null when the provider has no fix yet.
        return LocationServices.FusedLocationApi.getLastLocation(SlitteApp.getGoogleApiClient());
    }

}
