package com.solvolio.documents.contracts.readingplan

import android.net.Uri
import com.solvolio.commonlogos.LogosServices
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.net.JsonWebServiceRequest
import com.solvolio.utility.net.ServiceBase
import com.solvolio.utility.net.WebServiceException
import java.net.HttpURLConnection
import java.util.Locale

/**
 * Client of the reading-plan template service ("reading-plans/v1/templates" under the server base
 * URL). Each call blocks on the network.
 */
class ReadingPlanTemplateService : ServiceBase() {

    /**
     * Every template, in the current language. Throws WebServiceException when the request fails.
     */
    val templates: MutableList<ReadingPlanTemplate>
        get() {
            val uri = serviceUri().appendQueryParameter("culture", Locale.getDefault().toLanguageTag()).build()
            val response = JsonWebServiceRequest.create(getOrCreateConnectionForUri(uri), Array<ReadingPlanTemplate>::class.java).jsonResponse
            if (response.statusCode != HttpURLConnection.HTTP_OK) {
                throw WebServiceException("The template service answered ${response.statusCode}.")
            }
            return response.jsonContent?.toMutableList() ?: throw WebServiceException("The template list could not be read.")
        }

    /**
     * The template, or null when the service has none with this id.
     */
    fun getTemplate(templateId: String): ReadingPlanTemplate? {
        val uri = serviceUri().appendPath(templateId).build()
        val response = JsonWebServiceRequest.create(getOrCreateConnectionForUri(uri), ReadingPlanTemplate::class.java).jsonResponse
        return if (response.statusCode == HttpURLConnection.HTTP_OK) response.jsonContent else null
    }

    private fun serviceUri(): Uri.Builder =
        Uri.parse(LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext()).serverBaseUrl)
            .buildUpon().appendPath("reading-plans").appendPath("v1").appendPath("templates")
}
