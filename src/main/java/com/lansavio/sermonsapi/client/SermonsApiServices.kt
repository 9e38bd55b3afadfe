/*
 * Declares the two sermon content calls as Retrofit suspend POSTs. Each sends its request DTO as
 * the body through the Retrofit instance's converter.
 */
package com.lansavio.sermonsapi.client

import com.lansavio.sermonsapi.models.GetPresenterContentRequestDto
import com.lansavio.sermonsapi.models.GetPresenterContentResponseDto
import com.lansavio.sermonsapi.models.GetSermonRichTextContentRequestDto
import com.lansavio.sermonsapi.models.GetSermonRichTextContentResponseDto
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit service for the sermons API endpoints, relative to the service base URL.
 */
interface SermonsApiServices {

    /**
     * Returns the body type directly, so Retrofit throws HttpException for a non-2xx reply instead
     * of returning it.
     */
    @POST("v1/sermons/presentercontent")
    suspend fun getPresenterContent(@Body request: GetPresenterContentRequestDto): GetPresenterContentResponseDto

    @POST("v1/sermons/richtextcontent")
    suspend fun getSermonRichTextContent(@Body request: GetSermonRichTextContentRequestDto): GetSermonRichTextContentResponseDto
}
