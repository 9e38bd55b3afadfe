/*
 * Wraps each library reports endpoint in a suspend function that passes its request DTO to the
 * matching LibraryReportsServices method through the shared call helper. Non-2xx answers come back
 * as the Response itself. Only a thrown exception becomes null: a bad base URL, a network failure
 * or a body the converter cannot read. Callers must therefore check isSuccessful and body()
 * themselves.
 */
package com.lansavio.libraryreportsapi.v1.client

import android.util.Log
import com.fasterxml.jackson.databind.JsonNode
import com.lansavio.libraryreportsapi.v1.models.AutocompleteRequestDto
import com.lansavio.libraryreportsapi.v1.models.AutocompleteResponseDto
import com.lansavio.libraryreportsapi.v1.models.GenerateRequestDto
import com.lansavio.libraryreportsapi.v1.models.GenerateResponseDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyNodeChildrenRequestDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyNodeChildrenResponseDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyNodeRootsRequestDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyNodeRootsResponseDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyPathsRequestDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyPathsResponseDto
import com.lansavio.libraryreportsapi.v1.models.GetTemplateSectionsRequestDto
import com.solvolio.architecture.RetrofitHelper
import com.solvolio.commonlogos.LogosBaseUri
import java.net.URL
import retrofit2.Response

/**
 * Client of the library reports (Factbook) service. Each call returns the whole Retrofit response
 * (callers look at its status), or null when the request could not be made at all.
 */
class HttpClientLibraryReports {

    /**
     * To add an endpoint, declare it in LibraryReportsServices and add a wrapper like this one,
     * giving it a distinct name so that its log lines can be told apart.
     */
    suspend fun autocomplete(requestDto: AutocompleteRequestDto): Response<AutocompleteResponseDto>? =
        call("autocomplete") { it.autocomplete(requestDto) }

    suspend fun generate(requestDto: GenerateRequestDto): Response<GenerateResponseDto>? =
        call("generate") { it.generate(requestDto) }

    suspend fun getTemplateSections(requestDto: GetTemplateSectionsRequestDto): Response<JsonNode>? =
        call("getTemplateSections") { it.getTemplateSections(requestDto) }

    suspend fun getHierarchyNodeRoots(requestDto: GetHierarchyNodeRootsRequestDto): Response<GetHierarchyNodeRootsResponseDto>? =
        call("getHierarchyNodeRoots") { it.getHierarchyNodeRoots(requestDto) }

    suspend fun getHierarchyNodeChildren(requestDto: GetHierarchyNodeChildrenRequestDto): Response<GetHierarchyNodeChildrenResponseDto>? =
        call("getHierarchyNodeChildren") { it.getHierarchyNodeChildren(requestDto) }

    suspend fun getHierarchyPaths(requestDto: GetHierarchyPathsRequestDto): Response<GetHierarchyPathsResponseDto>? =
        call("getHierarchyPaths") { it.getHierarchyPaths(requestDto) }

    /**
     * Builds a new Retrofit service from libraryReportsService on every call and runs the passed
     * lambda against it. Any exception is logged with the operation name and turns into null; for
     * example, a failing generate logs "Error making library reports REST request generate." and
     * returns null.
     */
    private suspend fun <T> call(name: String, request: suspend (LibraryReportsServices) -> Response<T>): Response<T>? =
        try {
            val services = RetrofitHelper().createRetrofit(URL(LogosBaseUri.getBaseUri().libraryReportsService))
                .create(LibraryReportsServices::class.java)
            // The Response is returned whatever its status, so a 404 reaches the caller as a
            // Response with isSuccessful false, not as null.
            request(services)
        } catch (e: Exception) {
            Log.w(TAG, "Error making library reports REST request $name.", e)
            null
        }

    companion object {
        private const val TAG = "HttpClientLibraryReports"
    }
}
