/*
 * Declares every library reports endpoint as a Retrofit POST. Each one sends its request DTO as
 * the body through the configured converter and returns the raw Response. HttpClientLibraryReports
 * creates the implementation and calls one method from each wrapper.
 */
package com.lansavio.libraryreportsapi.v1.client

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
import com.fasterxml.jackson.databind.JsonNode
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit service for the library reports endpoints, relative to the service base URL.
 */
interface LibraryReportsServices {

    /**
     * These paths have no leading slash, so Retrofit resolves them under the base URL's path. With
     * a base ending in /reports/, this call posts to /reports/v1/autocomplete.
     */
    @POST("v1/autocomplete")
    suspend fun autocomplete(@Body request: AutocompleteRequestDto): Response<AutocompleteResponseDto>

    /**
     * Returning Response<T> rather than T means Retrofit returns a non-2xx answer as a value
     * instead of throwing HttpException. This lets the client pass status codes on to callers.
     */
    @POST("v1/generate")
    suspend fun generate(@Body request: GenerateRequestDto): Response<GenerateResponseDto>

    /** The API has no model for this answer; the page reads it as it comes. */
    @POST("v1/templates/sections")
    suspend fun getTemplateSections(@Body request: GetTemplateSectionsRequestDto): Response<JsonNode>

    @POST("v1/hierarchy/roots")
    suspend fun getHierarchyNodeRoots(@Body request: GetHierarchyNodeRootsRequestDto): Response<GetHierarchyNodeRootsResponseDto>

    @POST("v1/hierarchy/children")
    suspend fun getHierarchyNodeChildren(@Body request: GetHierarchyNodeChildrenRequestDto): Response<GetHierarchyNodeChildrenResponseDto>

    @POST("v1/hierarchy/paths")
    suspend fun getHierarchyPaths(@Body request: GetHierarchyPathsRequestDto): Response<GetHierarchyPathsResponseDto>
}
