/*
 * Keeps the update-dialog answers as one JSON string, wrapped in ResourceNotificationResponses,
 * inside a private SharedPreferences file. getResponses decodes that string, and saveResponses
 * replaces it whole.
 */
package com.solvolio.commonlogos.resourcedisplay

import android.content.Context
import android.content.SharedPreferences
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.android.ApplicationUtility

object ResourceUpdateStatePersistence {
    fun getResponses(): List<ResourceNotificationResponse> {
        val sharedPreferences: SharedPreferences? = getSharedPreferences()
        if(sharedPreferences != null) {
            val responsesData: String? = sharedPreferences.getString("RESOURCE_UPDATE_NOTIFICATION_STATE", null)
            if (responsesData != null) {
                // If fromJson returns null, or the decoded object has a null responseList, this
                // yields an empty list.
                return JsonUtility.fromJson(responsesData, ResourceNotificationResponses::class.java)?.responseList ?: emptyList()
            }
        }
        // Reached when the key has never been written.
        return emptyList()
    }

    private fun getSharedPreferences() =
            ApplicationUtility.getApplicationContext().getSharedPreferences(
                    "com.solvolio.commonlogos.resourcedisplay.NotificationState",
                    Context.MODE_PRIVATE)

    fun saveResponses(responses: List<ResourceNotificationResponse>) {
        getSharedPreferences().edit().putString(
                "RESOURCE_UPDATE_NOTIFICATION_STATE",
                JsonUtility.toJson(ResourceNotificationResponses(responses))
        ).apply()
    }
}
