package com.solvolio.utility.android;

import android.content.Context;

import com.solvolio.utility.ConnectivityUtility;

/**
 * Reads the device's network state for callers that may only have a nullable context.
 */
public final class NetworkConnectivityUtility {
    /**
     * @return {@code true} if the device has a network connection. A null context uses the application context.
     */
    public static boolean isConnected(Context context) {
        return ConnectivityUtility.INSTANCE.isConnected(context != null ? context : ApplicationUtility.getApplicationContext());
    }
}
