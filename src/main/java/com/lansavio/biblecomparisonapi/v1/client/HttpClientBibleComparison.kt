/*
 * Makes one comparison request per compareBibles call. It builds a Retrofit service on the
 * configured comparison base URL, sends the request DTO's eight fields as query parameters and
 * returns only the response body. It has no state between calls, so calls need no order.
 */
package com.lansavio.biblecomparisonapi.v1.client

import android.util.Log
import com.lansavio.biblecomparisonapi.v1.models.GetComparisonRequestDto
import com.lansavio.biblecomparisonapi.v1.models.GetComparisonResponseDto
import com.solvolio.architecture.RetrofitHelper
import com.solvolio.commonlogos.LogosBaseUri
import java.net.URL

/**
 * Client of the Bible comparison service. A failed request or a non-2xx answer is logged and
 * returns null.
 */
class HttpClientBibleComparison {

    suspend fun compareBibles(requestDto: GetComparisonRequestDto): GetComparisonResponseDto? {
        return try {
            // A new Retrofit instance is built on every call. An invalid base URL string makes
            // URL() throw MalformedURLException, which the catch below turns into null like any
            // other failure.
            val services = RetrofitHelper().createRetrofit(URL(LogosBaseUri.getBaseUri().bibleComparisonService))
                .create(BibleComparisonServices::class.java)
            val response = services.compareBibles(
                requestDto.baseResource,
                requestDto.resources,
                requestDto.reference,
                requestDto.limit,
                requestDto.ignoreCase,
                requestDto.ignorePunctuation,
                requestDto.ignoreMarks,
                requestDto.interlinear
            )
            if (response.isSuccessful) {
                // body() is nullable, so a 2xx answer with no body also returns null here.
                response.body()
            } else {
                Log.w(TAG, "Error response " + response.code() + ": " + response.message())
                null
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error making Bible comparison REST request compareBibles.", e)
            null
        }
    }

    companion object {
        private const val TAG = "HttpClientBibleComparison"
    }
}
