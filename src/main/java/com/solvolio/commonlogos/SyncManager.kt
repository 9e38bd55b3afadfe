package com.solvolio.commonlogos

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fasterxml.jackson.databind.JsonNode
import com.lansavio.account.OurAccountManager
import com.solvolio.utility.net.JsonWebServiceRequest
import com.solvolio.utility.net.WebServiceConnection
import com.solvolio.utility.net.WebServiceException
import java.net.HttpURLConnection
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Syncs the signed-in user's data items (named like "ReadingPlans") with the sync service
 * ("sync/v1/<item>" under the server base URL). A sync of an item fetches its documents changed
 * since the revision synced last and hands them to the receiver its owner registered.
 */
class SyncManager(context: Context) {
    /**
     * Takes an item's changed documents (as the service sends them) into the app's own store.
     */
    fun interface ItemReceiver {
        fun receiveDocuments(itemName: String, documents: List<JsonNode>)
    }

    private val appContext = context.applicationContext
    private val preferences = appContext.getSharedPreferences("SyncManager", Context.MODE_PRIVATE)
    private val receivers = ConcurrentHashMap<String, ItemReceiver>()
    private val executor = Executors.newSingleThreadExecutor()

    fun register(itemName: String, receiver: ItemReceiver) {
        receivers[itemName] = receiver
    }

    /**
     * Syncs every registered item, and the notes, on a background thread.
     */
    fun syncNow() {
        executor.execute { syncNowSynchronous(receivers.keys.toList()) }
        CommonLogosServices.getNotesToolSyncService().syncNow()
    }

    /**
     * Syncs the items and returns true when each one's changes have been taken in. False without a
     * signed-in user, when the service fails, or for an item nobody registered. Blocks on the network.
     */
    @Synchronized
    fun syncNowSynchronous(itemNames: List<String>): Boolean {
        val accountManager = OurAccountManager.getInstance()
        if (!accountManager.isAuthenticated) {
            return false
        }
        var synced = true
        for (itemName in itemNames) {
            synced = syncItem(accountManager.userId, itemName) && synced
        }
        return synced
    }

    private fun syncItem(userId: Int, itemName: String): Boolean {
        val receiver = receivers[itemName]
        if (receiver == null) {
            Log.w(LOG_TAG, "Nothing takes in the sync item $itemName")
            return false
        }
        val revisionKey = "Revision.$userId.$itemName"
        val uri = Uri.parse(LogosServices.getSettingsModel(appContext).serverBaseUrl).buildUpon()
            .appendPath("sync").appendPath("v1").appendPath(itemName)
            .appendQueryParameter("since", preferences.getLong(revisionKey, 0).toString())
            .build().toString()
        return try {
            WebServiceConnection.open(uri).use { connection ->
                val request = JsonWebServiceRequest.create(connection, JsonNode::class.java)
                request.addAuthHeader(false)
                val response = request.jsonResponse
                val content = response.jsonContent
                if (response.statusCode != HttpURLConnection.HTTP_OK || content == null) {
                    Log.w(LOG_TAG, "Sync of $itemName answered ${response.statusCode}")
                    return false
                }
                receiver.receiveDocuments(itemName, content.path("documents").toList())
                preferences.edit().putLong(revisionKey, content.path("revision").asLong()).apply()
                true
            }
        } catch (e: WebServiceException) {
            Log.w(LOG_TAG, "Sync of $itemName failed", e)
            false
        }
    }

    private companion object {
        const val LOG_TAG = "SyncManager"
    }
}
