package com.lansavio.mobilemediaapi.client

import android.util.Log
import com.lansavio.mobilemediaapi.models.MediaItemDto
import com.solvolio.architecture.RetrofitHelper
import com.solvolio.commonlogos.LogosBaseUri
import java.net.URL
import okhttp3.RequestBody

/**
 * Client of the media upload service. A failed request or a non-2xx answer is logged and returns null.
 */
class MobileMediaApiClient {

    /**
     * Uploads an image (the body carries its bytes and content type) and returns the stored item.
     */
    suspend fun uploadMedia(media: RequestBody): MediaItemDto? =
        try {
            val services = RetrofitHelper().createRetrofit(URL(LogosBaseUri.getBaseUri().mobileApiService))
                .create(MobileMediaApiServices::class.java)
            val response = services.uploadMedia(media)
            if (response.isSuccessful) {
                response.body()
            } else {
                Log.w(TAG, "Error response " + response.code() + ": " + response.message())
                null
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error uploading media.", e)
            null
        }

    companion object {
        private const val TAG = "MobileMediaApiClient"
    }
}
