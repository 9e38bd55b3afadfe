/*
 * Wraps three Visual Copy REST calls (listing media items, rendering an image to bytes, sharing an
 * image) as suspend functions that return null instead of throwing. Each call builds its Retrofit
 * service from the one shared base URL, sends the request in a first try block and reads the
 * result in a second. Any failure in either step is logged under the companion TAG. The methods
 * share no mutable state, so they may be called in any order.
 */
package com.lansavio.visualcopyapi.v1.client

import android.util.Log
import com.lansavio.visualcopyapi.v1.models.GetMediaItemsRequestDto
import com.lansavio.visualcopyapi.v1.models.GetMediaItemsResponseDto
import com.lansavio.visualcopyapi.v1.models.RenderImageRequestDto
import com.lansavio.visualcopyapi.v1.models.ShareRequestDto
import com.lansavio.visualcopyapi.v1.models.ShareResponseDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.RetrofitHelper
import com.solvolio.commonlogos.LogosBaseUri
import java.net.URL
import okhttp3.ResponseBody
import retrofit2.Response

class HttpClientVisualCopy : CoroutineScopeBase() {

    /**
     * Resolved once, when the object is built, so a malformed base URL throws from the constructor
     * rather than from any request method.
     */
    private val _serviceUrl: URL = URL(LogosBaseUri.getBaseUri().visualCopyService)

    suspend fun getMediaItems(requestDto: GetMediaItemsRequestDto): GetMediaItemsResponseDto? {
        val response: Response<GetMediaItemsResponseDto>
        try {
            // A fresh Retrofit instance and service proxy are created on every call; nothing but
            // the URL is reused between requests.
            val services = RetrofitHelper().createRetrofit(_serviceUrl).create(MediaServices::class.java)
            response = services.getMediaItems(
                requestDto.fields,
                requestDto.offset,
                requestDto.limit,
                requestDto
            )
        } catch (e: Exception) {
            Log.w(Companion.TAG, "Error making Visual Copy REST request getMediaItems.", e)
            return null
        }

        // A non-2xx status is logged with its code and message and yields null, the same as a
        // network failure or an empty successful body, so callers cannot tell these cases apart.
        return try {
            if (response.isSuccessful) {
                response.body()
            } else {
                Log.w(Companion.TAG, "Error response " + response.code() + ": " + response.message())
                null
            }
        } catch (e: Exception) {
            Log.w(Companion.TAG, "Error making Visual Copy REST request getMediaItems.", e)
            null
        }
    }

    suspend fun renderImage(mediaId: String, requestDto: RenderImageRequestDto): ByteArray? {

        val body: ResponseBody
        try {
            val services = RetrofitHelper().createRetrofit(_serviceUrl).create(MediaServices::class.java)
            // This endpoint returns the raw body with no Response wrapper, so a non-2xx status
            // surfaces as a Retrofit exception and is handled by the catch below.
            body = services.renderImage(
                mediaId,
                requestDto.desiredWidth,
                requestDto.desiredHeight,
                requestDto
            )
        } catch (e: Exception) {
            Log.w(Companion.TAG, "Error making Visual Copy REST request renderImage.", e)
            return null
        }

        return try {
            // Reads the whole image into memory at once; a read failure partway through returns
            // null.
            body.bytes()
        } catch (e: Exception) {
            Log.w(Companion.TAG, "Error making Visual Copy REST request renderImage.", e)
            null
        }
    }

    suspend fun shareImage(mediaId: String, requestDto: ShareRequestDto): ShareResponseDto? {
        val response: Response<ShareResponseDto>
        try {
            val services = RetrofitHelper().createRetrofit(_serviceUrl).create(MediaServices::class.java)
            response = services.share(mediaId, requestDto)
        } catch (e: Exception) {
            Log.w(Companion.TAG, "Error making Visual Copy REST request shareImage", e)
            return null
        }

        return try {
            if (response.isSuccessful) {
                response.body()
            } else {
                Log.w(Companion.TAG, "Error response " + response.code() + ": " + response.message())
                null
            }
        } catch (e: Exception) {
            Log.w(Companion.TAG, "Error making Visual Copy REST request shareImage", e)
            null
        }
    }

    companion object {
        /**
         * Shared log tag for every warning this client writes.
         */
        private const val TAG = "HttpClientVisualCopy"
    }
}
