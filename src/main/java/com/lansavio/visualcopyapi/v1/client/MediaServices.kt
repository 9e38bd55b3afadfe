/*
 * Declares three Visual Copy media calls as Retrofit suspend POSTs whose mediaId and query values
 * are filled in per call.
 */
package com.lansavio.visualcopyapi.v1.client

import com.lansavio.visualcopyapi.v1.models.GetMediaItemsRequestDto
import com.lansavio.visualcopyapi.v1.models.GetMediaItemsResponseDto
import com.lansavio.visualcopyapi.v1.models.RenderImageRequestDto
import com.lansavio.visualcopyapi.v1.models.ShareRequestDto
import com.lansavio.visualcopyapi.v1.models.ShareResponseDto
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service for the Visual Copy media endpoints, relative to the service base URL.
 */
interface MediaServices {

    /**
     * A null fields, offset or limit is left out of the query string. The Response wrapper keeps
     * non-2xx replies from throwing, so callers check isSuccessful before reading the body.
     */
    @POST("v1/mediaitems/get")
    suspend fun getMediaItems(
        @Query("fields") fields: String?,
        @Query("offset") offset: Int?,
        @Query("limit") limit: Int?,
        @Body request: GetMediaItemsRequestDto
    ): Response<GetMediaItemsResponseDto>

    /**
     * Returns the raw ResponseBody, which the caller must read and close. mediaId is URL-encoded
     * into the path, and a non-2xx reply throws HttpException.
     */
    @POST("v1/mediaitems/{mediaId}/render")
    suspend fun renderImage(
        @Path("mediaId") mediaId: String,
        @Query("desiredWidth") desiredWidth: Int?,
        @Query("desiredHeight") desiredHeight: Int?,
        @Body request: RenderImageRequestDto
    ): ResponseBody

    @POST("v1/mediaitems/{mediaId}/share")
    suspend fun share(
        @Path("mediaId") mediaId: String,
        @Body request: ShareRequestDto
    ): Response<ShareResponseDto>
}
