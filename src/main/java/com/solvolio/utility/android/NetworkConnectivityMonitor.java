/*
 * Reports each connectivity broadcast to a listener, with the connected and Wi-Fi states from
 * before and after it. startMonitoring first calls stopMonitoring, so an instance never has two
 * receivers registered. It then records the current states as the baseline and registers a
 * receiver. Each broadcast re-reads both states, passes old and new to the listener and keeps the
 * new ones as the next baseline. stopMonitoring unregisters the receiver and drops the listener.
 */
package com.solvolio.utility.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.solvolio.utility.ConnectivityUtility;

/**
 * Tells a listener when the device's network connectivity changes, while monitoring.
 */
public final class NetworkConnectivityMonitor {
    public interface OnNetworkConnectivityChangedListener {
        void onNetworkConnectivityChanged(boolean wasConnected, boolean isConnected, boolean wasWifi, boolean isWifi);
    }

    private final Context m_context;
    private OnNetworkConnectivityChangedListener m_listener;
    private BroadcastReceiver m_receiver;
    private boolean m_connected;
    private boolean m_wifi;

    public NetworkConnectivityMonitor(Context context) {
        // The application context is held when there is one. The receiver is registered and
        // unregistered on this same context, which unregisterReceiver requires.
        m_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Starts calling the listener on the main thread for each connectivity change, replacing any
     * earlier listener.
     */
    @SuppressWarnings("deprecation")
    public void startMonitoring(OnNetworkConnectivityChangedListener listener) {
        stopMonitoring();
        m_listener = listener;
        m_connected = NetworkConnectivityUtility.isConnected(m_context);
        m_wifi = ConnectivityUtility.INSTANCE.isConnectionWifi(m_context);
        m_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean wasConnected = m_connected;
                boolean wasWifi = m_wifi;
                m_connected = NetworkConnectivityUtility.isConnected(m_context);
                m_wifi = ConnectivityUtility.INSTANCE.isConnectionWifi(m_context);
                // Called for every broadcast, even when both states are unchanged.
                if (m_listener != null) {
                    m_listener.onNetworkConnectivityChanged(wasConnected, m_connected, wasWifi, m_wifi);
                }
            }
        };
        m_context.registerReceiver(m_receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Stops monitoring; does nothing if not monitoring.
     */
    public void stopMonitoring() {
        if (m_receiver != null) {
            m_context.unregisterReceiver(m_receiver);
            m_receiver = null;
        }
        m_listener = null;
    }
}
