package com.solvolio.commonlogos.votd

import android.net.Uri
import com.solvolio.commonlogos.LogosServices
import com.solvolio.utility.DateUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.net.JsonWebServiceRequest
import com.solvolio.utility.net.ServiceBase
import com.solvolio.utility.net.WebServiceException
import java.net.HttpURLConnection
import java.util.Date
import java.util.Locale

/**
 * Client of the verse-of-the-day service ("votd/v1/verses/<day>" under the server base URL).
 * Each call blocks on the network.
 */
class VotdClient : ServiceBase() {

    /** How the verse's image is laid out. */
    enum class Layout { Widescreen }

    /** How the image fills the requested size. */
    enum class FileSort { Fill }

    /**
     * The verse of the given day in the given language, with images of about [width] x [height]
     * pixels; null when the service has none or cannot be reached.
     */
    fun getVerse(date: Date, locale: Locale, layout: Layout, width: Int, height: Int, fileSort: FileSort): VerseOfTheDayDto? {
        val uri = Uri.parse(LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext()).serverBaseUrl)
            .buildUpon().appendPath("votd").appendPath("v1").appendPath("verses").appendPath(DateUtility.toDayString(date))
            .appendQueryParameter("culture", locale.toLanguageTag())
            .appendQueryParameter("layout", layout.name.lowercase())
            .appendQueryParameter("width", width.toString())
            .appendQueryParameter("height", height.toString())
            .appendQueryParameter("fileSort", fileSort.name.lowercase())
            .build()
        return try {
            val response = JsonWebServiceRequest.create(getOrCreateConnectionForUri(uri), VerseOfTheDayDto::class.java).jsonResponse
            if (response.statusCode == HttpURLConnection.HTTP_OK) response.jsonContent else null
        } catch (e: WebServiceException) {
            null
        }
    }
}
