package com.solvolio.tvapi

import android.net.Uri
import com.solvolio.commonlogos.LogosServices
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.net.ServiceBase
import com.solvolio.utility.net.WebServiceException
import com.solvolio.utility.net.WebServiceRequest
import java.net.HttpURLConnection

/**
 * Client of the video service ("tv/v1" under the server base URL). Each call blocks on the network.
 */
class TvApiClient : ServiceBase() {

    /**
     * The JSON text of the newest [count] "Lansavio Today" videos (an object whose "items" list
     * holds them), or null when the service cannot be reached or answers with an error.
     */
    fun getLansavioTodayItems(count: Int): String? {
        val uri = Uri.parse(LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext()).serverBaseUrl)
            .buildUpon().appendPath("tv").appendPath("v1").appendPath("lansavio-today")
            .appendQueryParameter("count", count.toString())
            .build()
        return try {
            val response = WebServiceRequest(getOrCreateConnectionForUri(uri)).response
            if (response.statusCode == HttpURLConnection.HTTP_OK) response.responseText else null
        } catch (e: WebServiceException) {
            null
        }
    }
}
