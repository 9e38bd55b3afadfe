/*
 * Runs one manifest load and version comparison on a single background thread shared by every
 * task. It then posts the outcome to the main thread, where the listener set at that moment gets
 * either the manifest or a failure.
 */
package com.solvolio.commonlogos.update

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * Loads a channel's update manifest off the main thread and reports back on it.
 */
class CheckForUpdatesTask private constructor(private val updateManager: UpdateManager, private val channel: String) {

    interface CheckForUpdatesListener {
        fun onUpdateManifestLoaded(manifest: UpdateManifest, channel: String, updatesAvailable: Boolean)

        fun onUpdateCheckFailed()
    }

    private var listener: CheckForUpdatesListener? = null

    fun setUpdatesListener(listener: CheckForUpdatesListener?) {
        this.listener = listener
    }

    /**
     * Each call queues another check, and checks from all tasks run one at a time, in order.
     */
    fun execute() {
        executor.execute {
            val manifest = updateManager.loadManifest(channel)
            val available = manifest != null && updateManager.isUpdateAvailable(manifest)
            // Exactly one callback fires per check. With no listener set, the result is dropped.
            mainHandler.post {
                if (manifest != null)
                    listener?.onUpdateManifestLoaded(manifest, channel, available)
                else
                    listener?.onUpdateCheckFailed()
            }
        }
    }

    companion object {
        private val executor = Executors.newSingleThreadExecutor()
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * Null without a context.
         */
        @JvmStatic
        fun create(context: Context?, channel: String): CheckForUpdatesTask? =
            UpdateManager.create(context)?.let { CheckForUpdatesTask(it, UpdateManager.fixChannelName(channel)) }
    }
}
