// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient.
// Connecting needs no Play services here (the location API runs on Android's LocationManager), so
// connect() always succeeds and calls back onConnected on the main thread, as the real client does.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context m_context;
        private final List<ConnectionCallbacks> m_callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            m_context = context;
        }

        /**
         * The API is ignored and build() succeeds without one, whereas the library's build()
         * throws IllegalArgumentException when addApi was never called.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            m_callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            // Connecting never fails here, so the listener is never called.
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(m_context, m_callbacks);
        }
    }

    private final Context m_context;
    private final List<ConnectionCallbacks> m_callbacks;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private boolean m_connected = false;
    private boolean m_connecting = false;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        m_context = context;
        m_callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
    }

    public Context getContext() {
        return m_context;
    }

    public void connect() {
        if (m_connected || m_connecting) {
            return;
        }
        m_connecting = true;
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (!m_connecting) {
                    return; // disconnected before the connection was made
                }
                m_connecting = false;
                m_connected = true;
                for (ConnectionCallbacks callbacks : m_callbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        m_connecting = false;
        m_connected = false;
    }

    public boolean isConnected() {
        return m_connected;
    }
}
