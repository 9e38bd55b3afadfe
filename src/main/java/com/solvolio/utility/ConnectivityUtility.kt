package com.solvolio.utility

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.solvolio.utility.android.ApplicationUtility

/**
 * Answers questions about the device's active network connection.
 */
object ConnectivityUtility {
    fun isConnected(): Boolean {
        return isConnected(ApplicationUtility.getApplicationContext())
    }

    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        return getConnectivityManager(context).activeNetworkInfo?.isConnected == true
    }

    @Suppress("DEPRECATION")
    fun isConnectionWifi(context: Context): Boolean {
        val networkInfo = getConnectivityManager(context).activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected && networkInfo.type == ConnectivityManager.TYPE_WIFI
    }

    fun isConnectedButNotWifi(context: Context): Boolean {
        return isConnected(context) && !isConnectionWifi(context)
    }

    /**
     * True when the active network is connected and, where the platform can tell (Android 6 and
     * later), has been validated as reaching the internet.
     */
    fun isConnectedAndInternet(): Boolean {
        val context = ApplicationUtility.getApplicationContext()
        if (!isConnected(context)) {
            return false
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        val connectivityManager = getConnectivityManager(context)
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * The active network's estimated downstream bandwidth in kilobits per second: 0 when not
     * connected, Int.MAX_VALUE when the platform cannot estimate it (before Android 6).
     */
    fun getNetworkBitrate(context: Context): Int {
        if (!isConnected(context)) {
            return 0
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return Int.MAX_VALUE
        }
        val connectivityManager = getConnectivityManager(context)
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return 0
        return capabilities.linkDownstreamBandwidthKbps
    }

    private fun getConnectivityManager(context: Context): ConnectivityManager {
        return context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
}
