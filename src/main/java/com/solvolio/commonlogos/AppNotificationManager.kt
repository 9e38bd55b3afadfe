/*
 * Each AppNotification becomes a local broadcast, delivered only inside this app's process. The
 * constructor is private, so callers reach addNotifications through the single instance that
 * getInstance returns.
 */
package com.solvolio.commonlogos

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.solvolio.utility.android.ApplicationUtility

/**
 * Sends app notifications to the app as local broadcasts: action ACTION_APP_NOTIFICATION with the
 * kind's name in EXTRA_KIND.
 */
class AppNotificationManager private constructor() {
    fun addNotifications(notifications: List<AppNotification>) {
        val broadcastManager = LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
        for (notification in notifications) {
            // Sends one broadcast per notification, in list order, and an empty list sends
            // nothing. Receivers get the kind back from its enum name with
            // AppNotificationKind.valueOf.
            broadcastManager.sendBroadcast(Intent(ACTION_APP_NOTIFICATION).putExtra(EXTRA_KIND, notification.kind.name))
        }
    }

    companion object {
        const val ACTION_APP_NOTIFICATION = "com.solvolio.commonlogos.APP_NOTIFICATION"
        const val EXTRA_KIND = "kind"

        private val instance = AppNotificationManager()

        @JvmStatic
        fun getInstance(): AppNotificationManager = instance
    }
}
