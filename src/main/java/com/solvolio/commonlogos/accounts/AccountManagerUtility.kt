package com.solvolio.commonlogos.accounts

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.solvolio.utility.android.ApplicationUtility

/**
 * Account helpers shared by the web service clients.
 */
object AccountManagerUtility {
    /** Local broadcast asking the app to have the signed-in user sign in again. */
    const val ACTION_REAUTHENTICATE = "AccountManagerUtility.Reauthenticate"

    @JvmStatic
    fun sendReauthenticateBroadcast() {
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
            .sendBroadcast(Intent(ACTION_REAUTHENTICATE))
    }
}
