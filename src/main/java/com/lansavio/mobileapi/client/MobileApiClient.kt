/*
 * Runs one mobile API call per public method through the shared call helper. The helper builds a
 * Retrofit service on the mobileApiService base URL, invokes the matching MobileApiServices method
 * and unwraps the body. Callers see the same null for a thrown exception, a non-2xx status or an
 * empty body.
 */
package com.lansavio.mobileapi.client

import android.util.Log
import com.lansavio.mobileapi.models.GetContextKindsRequestDto
import com.lansavio.mobileapi.models.GetContextKindsResponseDto
import com.lansavio.mobileapi.models.GetMilestonesInRangeRequestDto
import com.lansavio.mobileapi.models.GetMilestonesInRangeResponseDto
import com.lansavio.mobileapi.models.InlineSearchRequestDto
import com.lansavio.mobileapi.models.InlineSearchResponseDto
import com.solvolio.architecture.RetrofitHelper
import com.solvolio.commonlogos.LogosBaseUri
import java.net.URL
import retrofit2.Response

/**
 * Client of the mobile API. A failed request or a non-2xx answer is logged and returns null.
 */
class MobileApiClient {

    suspend fun getContextKinds(requestDto: GetContextKindsRequestDto): GetContextKindsResponseDto? =
        call("getContextKinds") { it.getContextKinds(requestDto) }

    suspend fun inlineSearch(requestDto: InlineSearchRequestDto): InlineSearchResponseDto? =
        call("inlineSearch") { it.inlineSearch(requestDto) }

    suspend fun getMilestonesInRange(requestDto: GetMilestonesInRangeRequestDto): GetMilestonesInRangeResponseDto? =
        call("getMilestonesInRange") { it.getMilestonesInRange(requestDto) }

    /**
     * This helper unwraps the Response, unlike the library reports one. A 200 with a body returns
     * the DTO; a 500 logs "Error response 500: ..." with the reason text and returns null.
     */
    private suspend fun <T> call(name: String, request: suspend (MobileApiServices) -> Response<T>): T? =
        try {
            val services = RetrofitHelper().createRetrofit(URL(LogosBaseUri.getBaseUri().mobileApiService))
                .create(MobileApiServices::class.java)
            val response = request(services)
            if (response.isSuccessful) {
                response.body()
            } else {
                Log.w(TAG, "Error response " + response.code() + ": " + response.message())
                null
            }
        } catch (e: Exception) {
            // Exceptions are logged with the operation name and become null; these include a
            // malformed base URL rejected by URL().
            Log.w(TAG, "Error making mobile API REST request $name.", e)
            null
        }

    companion object {
        private const val TAG = "MobileApiClient"
    }
}
