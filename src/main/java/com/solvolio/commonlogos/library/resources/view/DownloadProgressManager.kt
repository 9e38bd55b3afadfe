/*
 * Relays download progress broadcasts from ResourceDownloadService to in-process listeners.
 * startMonitoring registers one BroadcastReceiver on the activity. Each broadcast carrying a
 * resource id and a progress in (0, 1] is scaled and passed to every listener as a resource id and
 * progress pair. Listeners sit in a copy-on-write list, so they can be added or removed while a
 * broadcast is being delivered.
 */
package com.solvolio.commonlogos.library.resources.view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.ResourceDownloadService
import java.util.concurrent.CopyOnWriteArrayList

class DownloadProgressManager(val activity: Activity) : CoroutineScopeBase() {
    companion object

    private val downloadProgressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras!!
            val intentResourceId = extras.getString("ResourceId")
            if (intentResourceId == null) return
            // Bundle.getFloat returns 0 for a missing key, so a broadcast without progress is
            // dropped by the <= 0 check below.
            val progressExtra = intent.extras?.getFloat("progress")
            // Values outside (0, 1] are ignored. For example, 0.25 becomes 2500 and 1.0 becomes
            // 10000.
            if (progressExtra == null || progressExtra <= 0 || progressExtra > 1) {
                return
            }
            // Scale to the 10000 maximum used by the progress circles.
            val progress = 10000 * progressExtra
            for (receiver in receivers) {
                receiver(intentResourceId, progress)
            }
        }
    }

    /**
     * Iteration in onReceive walks a snapshot, so a listener registering or unregistering during
     * delivery cannot break the loop. Removal only works when the same lambda instance is passed.
     */
    private val receivers: CopyOnWriteArrayList<(String, Float) -> Unit> = CopyOnWriteArrayList()

    fun startMonitoring() {
        val downloadProgressReceiverFilter = IntentFilter(ResourceDownloadService.getProgressAction())
        // The receiver is bound to the activity and stays active until stopMonitoring.
        activity.registerReceiver(downloadProgressReceiver, downloadProgressReceiverFilter)
    }

    /**
     * Keeps the listeners (the rows register once), so their progress resumes with startMonitoring.
     * Call only after startMonitoring, since unregistering a receiver that was never registered throws.
     */
    fun stopMonitoring() {
        activity.unregisterReceiver(downloadProgressReceiver)
    }

    fun registerResourceProgressReceiver(receiver: (String, Float) -> Unit) {
        // Duplicates are kept, so a lambda added twice is called twice per broadcast.
        receivers.add(receiver)
    }

    fun unregisterResourceProgressReceiver(receiver: (String, Float) -> Unit) {
        receivers.remove(receiver)
    }
}
