/*
 * Routes document sharing calls through a Xamarin bridge. Each public suspend method serializes
 * its request DTO to JSON with a Kotlin-aware Jackson mapper and sends it, with a method name, to
 * the shared handler. It then unwraps the reply from DocumentSharingApiResponse and returns its
 * value. Replies containing both "error": and "code": are instead parsed as
 * DocumentSharingApiException and thrown.
 */
package com.lansavio.documentsharingapi.client

import android.util.Log
import com.lansavio.documentsharingapi.models.ConnectRequestDto
import com.lansavio.documentsharingapi.models.ConnectResponseDto
import com.lansavio.documentsharingapi.models.GetGroupReadingPlansRequestDto
import com.lansavio.documentsharingapi.models.GetGroupReadingPlansResponseDto
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.readValue
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.dotnet.XamarinApi

class DocumentSharingApiClient : DocumentSharingApi {
    override suspend fun getGroupReadingPlans(dto: GetGroupReadingPlansRequestDto): GetGroupReadingPlansResponseDto {
        val responseText = handleRequest("getGroupReadingPlans", mapper.writeValueAsString(dto))
        return mapper.readValue<DocumentSharingApiResponse<GetGroupReadingPlansResponseDto>>(responseText).value
    }

    override suspend fun connect(dto: ConnectRequestDto): ConnectResponseDto {
        val responseText = handleRequest("connect", mapper.writeValueAsString(dto))
        return mapper.readValue<DocumentSharingApiResponse<ConnectResponseDto>>(responseText).value
    }

    /**
     * The bridge call is not suspending, so it blocks the caller until the reply string comes
     * back; the service name is the same for every method.
     */
    private fun handleRequest(methodName: String, dtoText: String): String {
        val responseText = xamarinApi.handleRequest("DocumentSharingApi", methodName, dtoText)
        checkForErrorResponse(responseText)
        return responseText
    }

    private fun checkForErrorResponse(responseText: String) {
        // This is a plain substring test, so a successful reply whose text contains both keys is
        // also treated as an error.
        if (responseText.contains("\"error\":") && responseText.contains("\"code\":")) {
            Log.i(TAG, "Processing service error response: $responseText")
            // Error responses deserialize directly into a throwable
            throw mapper.readValue<DocumentSharingApiException>(responseText)
        }
    }

    private val mapper = ObjectMapper().registerModule(KotlinModule())
    private val xamarinApi: XamarinApi = CommonLogosServices.getXamarinApi()

    companion object {
        private const val TAG: String = "DocumentSharingApiClient"
    }
}
