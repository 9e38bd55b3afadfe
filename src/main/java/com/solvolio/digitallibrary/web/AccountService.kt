package com.solvolio.digitallibrary.web

import android.net.Uri
import android.util.Log
import com.solvolio.commonlogos.LogosServices
import com.solvolio.documents.contracts.accounts.Group
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.net.JsonWebServiceRequest
import com.solvolio.utility.net.ServiceBase
import com.solvolio.utility.net.WebServiceException
import java.net.HttpURLConnection

/**
 * Client of the account service ("accounts/v1" under the server base URL) for groups and users.
 * Each call blocks on the network and is made for the signed-in user.
 */
class AccountService : ServiceBase() {

    /**
     * Null when the service knows no such group or the request fails.
     */
    fun getGroup(groupId: String): Group? =
        getOrNull(serviceUri().appendPath("groups").appendPath(groupId).build(), Group::class.java)

    /**
     * The signed-in user's groups that match; each argument left null does not filter. Throws
     * WebServiceException when the request fails.
     */
    fun getGroups(
        query: String?,
        kinds: List<String>?,
        privacy: List<String>?,
        relationships: List<SearchableRelationship>?,
        sortBy: String?,
        limit: Int?,
        offset: Int?,
        fields: List<String>?,
        culture: String?
    ): GroupSearchResult {
        val builder = serviceUri().appendPath("groups")
        query?.let { builder.appendQueryParameter("q", it) }
        kinds?.let { builder.appendQueryParameter("kinds", it.joinToString(",")) }
        privacy?.let { builder.appendQueryParameter("privacy", it.joinToString(",")) }
        relationships?.let { builder.appendQueryParameter("relationships", it.joinToString(",") { relationship -> relationship.value }) }
        sortBy?.let { builder.appendQueryParameter("sortBy", it) }
        limit?.let { builder.appendQueryParameter("limit", it.toString()) }
        offset?.let { builder.appendQueryParameter("offset", it.toString()) }
        fields?.let { builder.appendQueryParameter("fields", it.joinToString(",")) }
        culture?.let { builder.appendQueryParameter("culture", it) }

        val response = send(builder.build(), GroupSearchResult::class.java)
        if (response.statusCode != HttpURLConnection.HTTP_OK) {
            throw WebServiceException("The account service answered ${response.statusCode} to the group search.")
        }
        return response.jsonContent ?: throw WebServiceException("The group search answer could not be read.")
    }

    /**
     * Null when the service knows no such user or the request fails.
     */
    fun getUserById(userId: String): AccountUser? =
        getOrNull(serviceUri().appendPath("users").appendPath(userId).build(), AccountUser::class.java)

    private fun <T> getOrNull(uri: Uri, contentClass: Class<T>): T? {
        return try {
            val response = send(uri, contentClass)
            if (response.statusCode == HttpURLConnection.HTTP_OK) response.jsonContent else null
        } catch (e: WebServiceException) {
            Log.w(LOG_TAG, "Request failed: $uri", e)
            null
        }
    }

    private fun <T> send(uri: Uri, contentClass: Class<T>) =
        JsonWebServiceRequest.create(getOrCreateConnectionForUri(uri), contentClass).run {
            addAuthHeader(false)
            jsonResponse
        }

    private fun serviceUri(): Uri.Builder =
        Uri.parse(LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext()).serverBaseUrl)
            .buildUpon().appendPath("accounts").appendPath("v1")

    private companion object {
        const val LOG_TAG = "AccountService"
    }
}
