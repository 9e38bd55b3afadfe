package com.solvolio.commonlogos.library.resources.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.ILibraryCatalog
import com.solvolio.utility.android.ApplicationUtility

/**
 * Counts the downloads the user started and how many of them have ended (installed, or back to
 * remote when they failed or were cancelled), from the catalog's download-state broadcasts. The
 * batch resets once every download has ended.
 */
object DownloadsCounter {
    private val pendingIds = LinkedHashSet<String>()
    private var totalDownloads = 0
    private var changeListener: ((DownloadsStatus) -> Unit)? = null
    private var receiverRegistered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val resourceId = intent.getStringExtra(ILibraryCatalog.EXTRA_RESOURCE_ID) ?: return
            val state = intent.getStringExtra(ILibraryCatalog.EXTRA_DOWNLOAD_STATE)
            if (state != DownloadState.DOWNLOADING.name) downloadEnded(resourceId)
        }
    }

    /**
     * The listener gets the current status at once and on every change; null stops reporting.
     */
    @Synchronized
    fun setChangeListener(listener: ((DownloadsStatus) -> Unit)?) {
        changeListener = listener
        listener?.invoke(status())
    }

    /**
     * Ids already pending are not counted twice.
     */
    @Synchronized
    fun addDownloads(resourceIds: List<String>) {
        totalDownloads += resourceIds.count { pendingIds.add(it) }
        if (pendingIds.isNotEmpty() && !receiverRegistered) {
            LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
                .registerReceiver(receiver, IntentFilter(ILibraryCatalog.ACTION_RESOURCE_DOWNLOAD_STATE_CHANGED))
            receiverRegistered = true
        }
        notifyChanged()
    }

    @Synchronized
    fun clear() {
        pendingIds.clear()
        reset()
        notifyChanged()
    }

    @Synchronized
    private fun downloadEnded(resourceId: String) {
        if (!pendingIds.remove(resourceId)) return
        if (pendingIds.isEmpty()) reset()
        notifyChanged()
    }

    private fun reset() {
        totalDownloads = 0
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(receiver)
            receiverRegistered = false
        }
    }

    private fun status() =
        DownloadsStatus(pendingIds.isNotEmpty(), totalDownloads, totalDownloads - pendingIds.size)

    private fun notifyChanged() {
        changeListener?.invoke(status())
    }
}
