package com.lansavio.homepageprayerlistapi

import android.net.Uri
import com.solvolio.commonlogos.LogosServices
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.net.JsonWebServiceRequest
import com.solvolio.utility.net.ServiceBase
import com.solvolio.utility.net.WebServiceException
import java.net.HttpURLConnection

/**
 * Client of the homepage prayer-list service ("homepage/v1/prayer-lists" under the server base URL),
 * which summarises the signed-in user's prayer lists for the homepage cards. Blocks on the network.
 */
public class PrayerListApi : ServiceBase() {

    /** The user's prayer lists, or null when the service cannot be reached or answers with an error. */
    public val prayerLists: List<PrayerListDto>?
        get() {
            val uri = Uri.parse(LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext()).serverBaseUrl)
                .buildUpon().appendPath("homepage").appendPath("v1").appendPath("prayer-lists").build()
            return try {
                val request = JsonWebServiceRequest.create(getOrCreateConnectionForUri(uri), Array<PrayerListDto>::class.java)
                request.addAuthHeader(false)
                val response = request.jsonResponse
                if (response.statusCode == HttpURLConnection.HTTP_OK) response.jsonContent?.toList() else null
            } catch (e: WebServiceException) {
                null
            }
        }
}
