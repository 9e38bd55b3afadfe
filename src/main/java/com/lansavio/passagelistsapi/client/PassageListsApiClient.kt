/*
 * Implements PassageListsApi by sending each call through the XamarinApi bridge to the
 * "PassageListsApi" target. Every public method takes the same path: it serializes the request DTO
 * to JSON with a Kotlin-aware Jackson mapper and passes that JSON, with its own method name, to
 * handleRequest. handleRequest forwards the call to the bridge and turns a service-error reply
 * into a thrown PassageListsApiException. The caller then parses the reply as a ValueResponse of
 * its response type and returns that wrapper's value. The mapper and the bridge reference are
 * shared by all calls, and the bridge is fetched once, when the client is constructed.
 */
package com.lansavio.passagelistsapi.client

import android.util.Log

import com.lansavio.passagelistsapi.models.AddPassageListItemsRequestDto
import com.lansavio.passagelistsapi.models.AddPassageListItemsResponseDto
import com.lansavio.passagelistsapi.models.CreatePassageListRequestDto
import com.lansavio.passagelistsapi.models.CreatePassageListResponseDto
import com.lansavio.passagelistsapi.models.DeletePassageListRequestDto
import com.lansavio.passagelistsapi.models.DeletePassageListResponseDto
import com.lansavio.passagelistsapi.models.GenerateUniquePassageListTitleRequestDto
import com.lansavio.passagelistsapi.models.GenerateUniquePassageListTitleResponseDto
import com.lansavio.passagelistsapi.models.GetPassageListRequestDto
import com.lansavio.passagelistsapi.models.GetPassageListResponseDto
import com.lansavio.passagelistsapi.models.GetPassageListsRequestDto
import com.lansavio.passagelistsapi.models.GetPassageListsResponseDto
import com.lansavio.passagelistsapi.models.RemovePassageListItemsRequestDto
import com.lansavio.passagelistsapi.models.RemovePassageListItemsResponseDto
import com.lansavio.passagelistsapi.models.UpdatePassageListRequestDto
import com.lansavio.passagelistsapi.models.UpdatePassageListResponseDto
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.readValue
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.dotnet.XamarinApi

internal class PassageListsApiClient : CoroutineScopeBase(), PassageListsApi {
    companion object {
        private const val TAG = "PassageListsApiClient"
    }

    /**
     * KotlinModule lets Jackson build Kotlin classes through their constructors, which the
     * ValueResponse and exception reads depend on.
     */
    private val mapper = ObjectMapper()
            .registerModule(KotlinModule())

    /**
     * Fetched when the client is constructed, so CommonLogosServices must be able to supply it at
     * that point.
     */
    private val xamarinApi: XamarinApi = CommonLogosServices.getXamarinApi()

    override suspend fun getPassageLists(dto: GetPassageListsRequestDto)
            : GetPassageListsResponseDto {
        val json = mapper.writeValueAsString(dto)
        val response = handleRequest("getPassageLists", json)

        // The reply is a wrapper object, and only its value is returned to the caller.
        return mapper.readValue<ValueResponse<GetPassageListsResponseDto>>(response).value
    }

    override suspend fun getPassageList(dto: GetPassageListRequestDto)
            : GetPassageListResponseDto {
        val json = mapper.writeValueAsString(dto)
        val response = handleRequest("getPassageList", json)

        return mapper.readValue<ValueResponse<GetPassageListResponseDto>>(response).value
    }

    // The bridge reports service errors as JSON with "error" and "code" members
    private fun checkForErrorResponse(response: String) {
        // This is a plain substring test, not a parse. Both markers must appear somewhere in the
        // text, so a reply that contains only "error": or only "code": falls through to the normal
        // value parse.
        if (response.contains("\"error\":") && response.contains("\"code\":")) {
            Log.i(TAG, "Processing service error response: $response")
            // The whole reply is read into the exception and thrown. If that read fails, Jackson's
            // own exception is thrown instead.
            throw mapper.readValue<PassageListsApiException>(response)
        }
    }

    override suspend fun addPassageListItems(dto: AddPassageListItemsRequestDto)
            : AddPassageListItemsResponseDto {
        val json = mapper.writeValueAsString(dto)
        val response = handleRequest("addPassageListItems", json)

        return mapper.readValue<ValueResponse<AddPassageListItemsResponseDto>>(response).value
    }

    override suspend fun createPassageList(dto: CreatePassageListRequestDto)
            : CreatePassageListResponseDto {
        val json = mapper.writeValueAsString(dto)
        val response = handleRequest("createPassageList", json)

        return mapper.readValue<ValueResponse<CreatePassageListResponseDto>>(response).value
    }

    override suspend fun deletePassageList(dto: DeletePassageListRequestDto)
            : DeletePassageListResponseDto {
        val json = mapper.writeValueAsString(dto)
        val response = handleRequest("deletePassageList", json)

        return mapper.readValue<ValueResponse<DeletePassageListResponseDto>>(response).value
    }

    override suspend fun generateUniquePassageListTitle(
            dto: GenerateUniquePassageListTitleRequestDto)
            : GenerateUniquePassageListTitleResponseDto {
        val json = mapper.writeValueAsString(dto)
        val response = handleRequest("generateUniquePassageListTitle", json)

        // Each method passes its own name as the bridge method string, so renaming a method here
        // does not change what is sent.
        return mapper.readValue<ValueResponse<GenerateUniquePassageListTitleResponseDto>>(response).value
    }

    override suspend fun removePassageListItems(dto: RemovePassageListItemsRequestDto)
            : RemovePassageListItemsResponseDto {
        val json = mapper.writeValueAsString(dto)
        val response = handleRequest("removePassageListItems", json)

        return mapper.readValue<ValueResponse<RemovePassageListItemsResponseDto>>(response).value
    }

    override suspend fun updatePassageList(dto: UpdatePassageListRequestDto)
            : UpdatePassageListResponseDto {
        val json = mapper.writeValueAsString(dto)
        val response = handleRequest("updatePassageList", json)

        return mapper.readValue<ValueResponse<UpdatePassageListResponseDto>>(response).value
    }

    /**
     * Every call goes through this one helper, so the error check always runs before a caller
     * tries to parse the reply as a ValueResponse.
     */
    private fun handleRequest(method: String, request: String): String {
        // The target name is fixed, so only the method string and the JSON body differ between
        // calls.
        val response = xamarinApi.handleRequest("PassageListsApi", method, request)
        // If this check were dropped, an error reply would reach the ValueResponse parse and fail
        // there as a parse error rather than as a PassageListsApiException.
        checkForErrorResponse(response)
        return response
    }
}
