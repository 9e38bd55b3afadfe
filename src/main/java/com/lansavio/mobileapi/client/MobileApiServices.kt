/*
 * Declares three POST endpoints whose paths Retrofit appends to the base URL it is built with.
 * Each suspends until the answer arrives and returns the whole Response instead of throwing on an
 * error status, so callers check isSuccessful before reading the body, which is null otherwise.
 */
package com.lansavio.mobileapi.client

import com.lansavio.mobileapi.models.GetContextKindsRequestDto
import com.lansavio.mobileapi.models.GetContextKindsResponseDto
import com.lansavio.mobileapi.models.GetMilestonesInRangeRequestDto
import com.lansavio.mobileapi.models.GetMilestonesInRangeResponseDto
import com.lansavio.mobileapi.models.InlineSearchRequestDto
import com.lansavio.mobileapi.models.InlineSearchResponseDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit service for the mobile API endpoints, relative to the service base URL.
 */
interface MobileApiServices {

    @POST("v1/search/contextkinds")
    suspend fun getContextKinds(@Body request: GetContextKindsRequestDto): Response<GetContextKindsResponseDto>

    @POST("v1/search/inline")
    suspend fun inlineSearch(@Body request: InlineSearchRequestDto): Response<InlineSearchResponseDto>

    @POST("v1/milestones/inrange")
    suspend fun getMilestonesInRange(@Body request: GetMilestonesInRangeRequestDto): Response<GetMilestonesInRangeResponseDto>
}
