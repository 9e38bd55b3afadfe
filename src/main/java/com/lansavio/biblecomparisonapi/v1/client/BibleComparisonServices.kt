/*
 * Declares the Bible comparison service's single GET for Retrofit. HttpClientBibleComparison
 * builds an implementation of it and passes each field of a GetComparisonRequestDto as one query
 * parameter.
 */
package com.lansavio.biblecomparisonapi.v1.client

import com.lansavio.biblecomparisonapi.v1.models.GetComparisonResponseDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Retrofit service for the Bible comparison endpoint, relative to the service base URL.
 */
interface BibleComparisonServices {

    /**
     * Retrofit leaves out query parameters whose value is null, so only the fields that are set
     * reach the URL; with limit null, no limit= appears.
     */
    @GET("v1/comparison")
    suspend fun compareBibles(
        @Query("baseResource") baseResource: String?,
        @Query("resources") resources: String?,
        @Query("reference") reference: String?,
        @Query("limit") limit: Int?,
        @Query("ignoreCase") ignoreCase: Boolean?,
        @Query("ignorePunctuation") ignorePunctuation: Boolean?,
        @Query("ignoreMarks") ignoreMarks: Boolean?,
        @Query("interlinear") interlinear: Boolean?
    ): Response<GetComparisonResponseDto>
}
