package com.solvolio.commonlogos.update

import android.content.Context
import android.net.Uri
import android.util.Log
import com.solvolio.commonlogos.LogosBaseUri
import com.solvolio.utility.android.PackageManifest
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * Update checks for installs outside the app store: each channel has a manifest and a download
 * under <web app>/updates/<channel>/.
 */
class UpdateManager private constructor(private val context: Context) {

    fun getManifestURI(channel: String): Uri =
        Uri.parse(LogosBaseUri.getBaseUri().webAppUrl + "/updates/").buildUpon()
            .appendPath(fixChannelName(channel)).appendPath("manifest.json").build()

    fun getDownloadURI(channel: String): Uri =
        Uri.parse(LogosBaseUri.getBaseUri().webAppUrl + "/updates/").buildUpon()
            .appendPath(fixChannelName(channel)).appendPath("download").build()

    /**
     * The channel's manifest, or null when it can't be loaded or read. Runs on the calling thread.
     */
    fun loadManifest(channel: String): UpdateManifest? {
        return try {
            val connection = URL(getManifestURI(channel).toString()).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = TIMEOUT_MILLIS
                connection.readTimeout = TIMEOUT_MILLIS
                if (connection.responseCode != HttpURLConnection.HTTP_OK)
                    return null
                UpdateManifest.tryParse(connection.inputStream.bufferedReader().use { it.readText() })
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Update manifest for $channel failed to load", e)
            null
        }
    }

    /**
     * True when the manifest offers a newer build than the one installed.
     */
    fun isUpdateAvailable(manifest: UpdateManifest): Boolean {
        val installed = PackageManifest.tryCreate(context) ?: return false
        return manifest.versionCode > installed.versionCode
    }

    companion object {
        private const val TAG = "UpdateManager"
        private const val TIMEOUT_MILLIS = 15000
        const val DEFAULT_CHANNEL = "stable"

        @JvmStatic
        fun create(context: Context?): UpdateManager? = context?.let { UpdateManager(it.applicationContext) }

        /**
         * Lower case without surrounding blanks; an empty name is the default channel.
         */
        @JvmStatic
        fun fixChannelName(channel: String?): String =
            channel?.trim()?.lowercase(Locale.US)?.takeIf { it.isNotEmpty() } ?: DEFAULT_CHANNEL
    }
}
