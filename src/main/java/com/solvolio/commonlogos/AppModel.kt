package com.solvolio.commonlogos

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.solvolio.commonlogos.reading.ReadingFragmentInterface

/**
 * Holds the navigation the app was started with (a link or shared content) until an activity that
 * hosts the reading panels performs it.
 */
class AppModel {
    private var requestedNavigation: Intent? = null

    /** Queues shared content; it replaces any earlier request. */
    @Synchronized
    fun requestNavigation(intent: Intent) {
        requestedNavigation = intent
    }

    /** Queues a link; it replaces any earlier request. */
    @Synchronized
    fun requestNavigation(uri: Uri) {
        requestedNavigation = Intent(Intent.ACTION_VIEW, uri)
    }

    /**
     * Passes the queued link (or the link in shared text) to the activity and clears the queue.
     * An activity that does not host the reading panels leaves the request queued for one that does.
     */
    fun performRequestedNavigation(activity: Activity) {
        val handler = activity as? ReadingFragmentInterface ?: return
        val request = synchronized(this) {
            requestedNavigation.also { requestedNavigation = null }
        } ?: return
        val uri = request.data
            ?: request.getStringExtra(Intent.EXTRA_TEXT)?.split(Regex("\\s+"))?.firstNotNullOfOrNull { CommonUrlUtility.convertToLogosUri(Uri.parse(it)) }
            ?: return
        handler.handleLogos4Uri(uri)
    }
}
