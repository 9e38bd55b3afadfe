package com.lansavio.mobilemediaapi.client

import com.lansavio.mobilemediaapi.models.MediaItemDto
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit service for the media upload endpoint, relative to the mobile API base URL.
 */
interface MobileMediaApiServices {

    @POST("v1/media")
    suspend fun uploadMedia(@Body media: RequestBody): Response<MediaItemDto>
}
