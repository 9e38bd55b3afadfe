/*
 * Sends a typo report by POSTing a JSON body built from the caller's values to the typos path,
 * through a connection from ServiceBase, and reduces the outcome to a Boolean by status code.
 */
package com.solvolio.digitallibrary.web

import android.net.Uri
import android.util.Log
import com.solvolio.utility.net.JsonWebServiceRequest
import com.solvolio.utility.net.ServiceBase
import com.solvolio.utility.net.WebServiceConnection
import com.solvolio.utility.net.WebServiceException
import java.net.HttpURLConnection

/**
 * Client of the library's resource services: reports typos found in resources (POST "typos" under the
 * library API). Each call blocks on the network.
 */
class ResourceServicesSoapClient : ServiceBase() {
    /**
     * Carries the caller's values, nulls included, unchanged as the request body.
     */
    private data class TypoReport(
        val resourceId: String?,
        val resourceVersion: String?,
        val position: String?,
        val originalText: String?,
        val correctedText: String?,
        val description: String?,
        val email: String?
    )

    /**
     * Sends the report; false when the service could not be reached or refused it.
     */
    fun tryReportTypo(
        resourceId: String?,
        resourceVersion: String?,
        position: String?,
        originalText: String?,
        correctedText: String?,
        description: String?,
        email: String?
    ): Boolean {
        /**
         * Only WebServiceException is caught and logged; any other exception reaches the caller.
         */
        return try {
            val uri = Uri.parse(LIBAPI_URL_BASE).buildUpon().appendPath("typos").build()
            // The answer's body is never read, so Any serves as its content type.
            val request = JsonWebServiceRequest.create(getOrCreateConnectionForUri(uri), Any::class.java)
                .setRequestMethod(WebServiceConnection.RequestMethodPost)
            request.addAuthHeader(true)
            request.setJsonContent(TypoReport(resourceId, resourceVersion, position, originalText, correctedText, description, email))
            val statusCode = request.response.statusCode
            // Only 200, 201 and 204 count as accepted; any other status, such as 400 or 500,
            // returns false without an exception.
            statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED || statusCode == HttpURLConnection.HTTP_NO_CONTENT
        } catch (e: WebServiceException) {
            Log.e(TAG, "Failed to report a typo in $resourceId", e)
            false
        }
    }

    private companion object {
        const val TAG = "ResourceServicesSoapClient"
    }
}
