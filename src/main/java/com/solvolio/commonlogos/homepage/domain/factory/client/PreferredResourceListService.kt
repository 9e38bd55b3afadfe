/*
 * Posts a query to the library catalog v2 endpoint and returns the resource ids of the matching
 * records, keeping their order. Both methods send the same request shape: a resourceType filter, a
 * page size, a milestone index query and a setting that asks only for the resourceId field. They
 * differ only in the type and the milestone query. Each method returns null when no authenticated
 * account exists, on a non-200 status, or on a WebServiceException. Each closes the connection in
 * finally, and the list manager creates a new instance for every call.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import android.net.Uri
import android.util.Log

import com.solvolio.commonlogos.LogosBaseUri
import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ThreadUtility
import com.solvolio.utility.net.JsonWebServiceRequest
import com.solvolio.utility.net.ServiceBase
import com.solvolio.utility.net.WebServiceConnection
import com.solvolio.utility.net.WebServiceException

import java.net.HttpURLConnection

class PreferredResourceListService : ServiceBase() {
    companion object {
        /**
         * Sent as the page size in every request; only one page is ever fetched.
         */
        private const val PAGE_SIZE = 100
        private const val LOG_TAG = "PreferredResourceListService"
    }

    fun getPrioritizedResources(resourceType: CommonResourceType): List<String>? {
        // Network I/O follows, so callers must be on a background thread.
        ThreadUtility.verifyThreadIsInBackground()

        return try {
            // The account manager is used only as a gate: when it is missing or signed out, the
            // method returns null early, and the finally block still closes the connection.
            LogosServices.getAccountManager(ApplicationUtility.getApplicationContext())
                ?.takeIf { it.isAuthenticated() } ?: return null

            val uri = Uri.parse(LogosBaseUri.getBaseUri().libraryCatalogApiV2)
            // Filters by this type's name and asks for records whose milestone index has data type
            // "bible".
            val requestBody = PrioritizedResourcesRequest(
                Filter("resourceType", resourceType.toString()),
                PAGE_SIZE,
                MilestoneIndexQuery("bible"),
                Settings(listOf("resourceId")),
                false
            )

            Log.i(LOG_TAG, "Making request: $uri")
            val request = JsonWebServiceRequest.create(
                getOrCreateConnectionForUri(uri),
                PrioritizedResourcesResponse::class.java
            )
            request
                .setRequestMethod(WebServiceConnection.RequestMethodPost)
                .setJsonContent(requestBody)
            request.addAuthHeader(true)
            val response = request.jsonResponse
            // Any status other than 200, including other 2xx codes, yields null rather than an
            // empty list.
            if (response.statusCode != HttpURLConnection.HTTP_OK) return null

            // extract the resource ids from the records.
            val responseJson = response.getJsonContent<PrioritizedResourcesResponse?>()
            // Null content or a null records list yields null, and record order is kept in the
            // result.
            responseJson?.records?.map { record -> record.resourceId }
        } catch (e: WebServiceException) {
            Log.e(LOG_TAG, e.message, e)
            null
        } finally {
            close()
        }
    }

    /**
     * Follows the same flow as getPrioritizedResources, but always queries lexicons and sets only
     * the milestone language.
     */
    fun getPrioritizedResourcesForHeadWord(language: String): List<String>? {
        ThreadUtility.verifyThreadIsInBackground()

        return try {
            LogosServices.getAccountManager(ApplicationUtility.getApplicationContext())
                ?.takeIf { it.isAuthenticated() } ?: return null

            val uri = Uri.parse(LogosBaseUri.getBaseUri().libraryCatalogApiV2)
            val requestBody = PrioritizedResourcesRequest(
                Filter("resourceType", CommonResourceType.Lexicon.toString()),
                PAGE_SIZE,
                MilestoneIndexQuery(language = language),
                Settings(listOf("resourceId")),
                false
            )

            Log.i(LOG_TAG, "Making request: $uri")
            val request = JsonWebServiceRequest.create(
                getOrCreateConnectionForUri(uri),
                PrioritizedResourcesResponse::class.java
            )
            request
                .setRequestMethod(WebServiceConnection.RequestMethodPost)
                .setJsonContent(requestBody)
            request.addAuthHeader(true)
            val response = request.jsonResponse
            if (response.statusCode != HttpURLConnection.HTTP_OK) return null

            // extract the resource ids from the records.
            val responseJson = response.getJsonContent<PrioritizedResourcesResponse?>()
            responseJson?.records?.map { record -> record.resourceId }
        } catch (e: WebServiceException) {
            Log.e(LOG_TAG, e.message, e)
            null
        } finally {
            close()
        }
    }
}
