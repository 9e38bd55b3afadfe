/*
 * Runs an update check on a background thread for each start of the service, then stops itself for
 * that start. The check reads the last run time from the private preferences and skips the run
 * when less than a day has passed, unless the start intent forces it. When a manifest loads for
 * the saved channel, the run time is recorded and the offered version is either stored or cleared,
 * depending on whether the manager reports it as newer; all of these writes go out in one apply.
 */
package com.solvolio.commonlogos.update

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log

/**
 * Checks the saved update channel ("autoUpdate" preferences) at most once a day, or at once when
 * forced, and records the newest build it offers ("availableVersionCode", "availableVersionName").
 */
class UpdateService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra counts as not forced.
        val force = intent?.getBooleanExtra(EXTRA_FORCE, false) ?: false
        Thread {
            try {
                checkForUpdate(force)
            } finally {
                // stopSelf(startId) stops the service only if no later start has arrived, so
                // overlapping checks don't end each other's service.
                stopSelf(startId)
            }
        }.start()
        return START_NOT_STICKY
    }

    private fun checkForUpdate(force: Boolean) {
        val preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val lastRun = preferences.getLong(LAST_RUN_KEY, 0)
        // lastRun defaults to 0, so the first check runs. Example: last run 23 hours ago gives a
        // difference under 86 400 000 ms, so the check is skipped. A clock set back before lastRun
        // gives a negative difference, which also skips.
        if (!force && now - lastRun < CHECK_INTERVAL_MILLIS)
            return

        val updateManager = UpdateManager.create(this) ?: return
        val channel = UpdateManager.fixChannelName(preferences.getString(CHANNEL_KEY, null))
        val manifest = updateManager.loadManifest(channel) ?: return
        // The run time is saved only after a manifest has loaded, so a failed download or parse
        // leaves the next start free to try again at once.
        val editor = preferences.edit().putLong(LAST_RUN_KEY, now)
        if (updateManager.isUpdateAvailable(manifest)) {
            Log.i(TAG, "Update ${manifest.versionName} (${manifest.versionCode}) available on $channel")
            editor.putInt(AVAILABLE_VERSION_CODE_KEY, manifest.versionCode)
                .putString(AVAILABLE_VERSION_NAME_KEY, manifest.versionName)
        } else {
            // Both keys are removed so that an offer recorded earlier does not remain once the
            // manager no longer reports the build as newer.
            editor.remove(AVAILABLE_VERSION_CODE_KEY).remove(AVAILABLE_VERSION_NAME_KEY)
        }
        editor.apply()
    }

    companion object {
        private const val TAG = "UpdateService"
        private const val EXTRA_FORCE = "force"
        private const val PREFERENCES_NAME = "autoUpdate"
        private const val CHANNEL_KEY = "updateChannel"
        private const val LAST_RUN_KEY = "lastRun"
        private const val AVAILABLE_VERSION_CODE_KEY = "availableVersionCode"
        private const val AVAILABLE_VERSION_NAME_KEY = "availableVersionName"
        /**
         * One day in milliseconds: 24 × 60 × 60 × 1000 = 86 400 000; the 24L keeps the product in
         * Long.
         */
        private const val CHECK_INTERVAL_MILLIS = 24L * 60 * 60 * 1000

        @JvmStatic
        fun createServiceIntent(context: Context, force: Boolean): Intent =
            Intent(context, UpdateService::class.java).putExtra(EXTRA_FORCE, force)
    }
}
