/*
 * Shows a dialog offering to update a resource when the device is online but not on Wi-Fi, the
 * catalog reports a newer version, and the user's stored answer allows it. Stored answers are read
 * once from ResourceUpdateStatePersistence into a map keyed by resource id. Each dialog button
 * records a new answer with the current version and time, then writes the whole map back.
 * checkForUpdate is the entry point, and the button handlers run later from the dialog callbacks.
 */
package com.solvolio.commonlogos.resourcedisplay

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.SyncedResourceDownloadUtility
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.android.ApplicationUtility
import java.util.Date

object ResourceUpdateMessage {

    private val RESOURCE_FIELDS: ResourceFieldSet =
        ResourceFieldSet(
            ResourceField.RESOURCE_ID,
            ResourceField.VERSION,
            ResourceField.DOWNLOAD_STATE
        )

    /**
     * Filled once, when the object is first used; after that, saveResponse keeps the map and the
     * stored copy in step. If two stored entries share an id, associateBy keeps the last one.
     */
    private val responsesByResourceId: MutableMap<String, ResourceNotificationResponse> =
        ResourceUpdateStatePersistence.getResponses().associateBy { it.resourceId }.toMutableMap()

    fun checkForUpdate(resourceId: String, context: Context) {
        // On Wi-Fi or with no connection, this returns before any catalog lookup, so no dialog
        // appears.
        if (connectedButNotWifi()) {
            // If the catalog has no info for the id, it returns null and nothing is shown.
            LogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS)?.let {
                if(updateAvailable(it) && shouldDisplayMessage(it)) {
                    AlertDialog.Builder(context)
                        .setTitle(R.string.resource_update_title)
                        .setMessage(R.string.resource_update_message)
                        .setNegativeButton(R.string.resource_update_do_not) { _, _ -> dontUpdate(it) }
                        .setNeutralButton(R.string.resource_update_later) { _, _ -> remindMeLater(it) }
                        .setPositiveButton(R.string.resource_update_now) { _, _ -> updateNow(it) }
                        .show()
                }
            }
        }
    }

    private fun connectedButNotWifi(): Boolean {
        return ConnectivityUtility.isConnectedButNotWifi(ApplicationUtility.getApplicationContext())
    }

    private fun updateAvailable(resourceInfo: IResourceInfo): Boolean {
        return DownloadState.NEW_VERSION_AVAILABLE == resourceInfo.downloadState
    }

    private fun shouldDisplayMessage(resourceInfo: IResourceInfo): Boolean {
        val response = responsesByResourceId.get(resourceInfo.resourceId)
        if (response != null) {
            // An answer given for a different version no longer applies, so a new version is
            // offered again even after DONT_UPDATE.
            if (response.version != resourceInfo.version) {
                return true
            } else {
                return when (response.response) {
                    UserResponse.LATER,
                    UserResponse.UPDATE -> {
                        // 1000*60*60*24*2 = 172,800,000 ms, which is two days and fits in an Int.
                        // An answer given at time t suppresses the dialog until the current time
                        // passes t + 172,800,000.
                        response.responseTime + 1000 * 60 * 60 * 24 * 2 < Date().time
                    }
                    // This when has no else branch, so any new UserResponse value needs a branch
                    // here to compile.
                    UserResponse.DONT_UPDATE -> false

                }
            }

        }
        // With no stored answer for this resource, the dialog is always shown.
        return true
    }



    internal fun updateNow(resourceInfo: IResourceInfo) {
        Log.d("ResourceUpdateMessage", "Update resource now " + resourceInfo.resourceId)
        saveResponse(
            ResourceNotificationResponse(
                resourceInfo.resourceId,
                resourceInfo.version,
                UserResponse.UPDATE,
                Date().time
            )
        )
        // The answer is saved before the download starts.
        SyncedResourceDownloadUtility.startUserDownload(resourceInfo.resourceId)
    }

    internal fun dontUpdate(resourceInfo: IResourceInfo) {
        Log.d("ResourceUpdateMessage", "Do not update resource " + resourceInfo.resourceId)
        saveResponse(
            ResourceNotificationResponse(
                resourceInfo.resourceId,
                resourceInfo.version,
                UserResponse.DONT_UPDATE,
                Date().time
            )
        )
    }

    internal fun remindMeLater(resourceInfo: IResourceInfo) {
        Log.d("ResourceUpdateMessage", "Remind me later to update resource " + resourceInfo.resourceId)
        saveResponse(
            ResourceNotificationResponse(
                resourceInfo.resourceId,
                resourceInfo.version,
                UserResponse.LATER,
                Date().time
            )
        )
    }

    private fun saveResponse(response: ResourceNotificationResponse) {
        // put replaces any earlier answer for the same resource id.
        responsesByResourceId.put(response.resourceId, response)
        // Every save writes the full list of answers, not just the changed entry.
        ResourceUpdateStatePersistence.saveResponses(responsesByResourceId.values.toList())
    }
}
