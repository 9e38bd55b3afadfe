package com.solvolio.commonlogos.firebase

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.solvolio.utility.ConnectivityUtility

/**
 * Looks for firebase dynamic link that may have been 'clicked' to initiate the application. Keeps
 * track of the link data so we could pass it to other components that need it.
 */
object FirebaseDynamicLinkManager {
    var deepLink: Uri? = null
        private set

    var email: String? = null
        private set

    /**
     * deepLinkProcessor runs at most once per call: on success, on failure, or at once with false
     * when offline. The listeners are bound to the activity, so they are dropped if it stops
     * before the lookup finishes.
     */
    fun initialize(activity: Activity, intent: Intent, deepLinkProcessor: (hasEmail: Boolean) -> Unit) {
        if (ConnectivityUtility.isConnected()) {
            Firebase.dynamicLinks
                .getDynamicLink(intent)
                .addOnSuccessListener(activity) { pendingDynamicLinkData: PendingDynamicLinkData? ->
                    Log.d("FirebaseDynamicLinkManager", "Firebase Dynamic Link Success")
                    // Get deep link from result (may be null if no link is found)
                    deepLink = null
                    email = null
                    pendingDynamicLinkData?.link?.let {
                        Log.d("FirebaseDynamicLinkManager", "Got Firebase Dynamic Link $it")
                        deepLink = it
                        email = it.getQueryParameter("email")
                    }

                    // email is cleared before the lookup result is read, so with no link this
                    // reports false.
                    deepLinkProcessor(email.isNullOrBlank().not())
                }
                .addOnFailureListener(activity) { e: Exception ->
                    Log.w("FirebaseDynamicLinkManager", "Firebase Dynamic Link Failure", e)
                    deepLinkProcessor(false)
                }
        } else {
            Log.i("FirebaseDynamicLinkManager", "Firebase Dynamic Link - no network")
            deepLinkProcessor(false)
        }
    }
}
