package com.lansavio.sermonsapi.client

import com.lansavio.sermonsapi.models.GetPresenterContentRequestDto
import com.lansavio.sermonsapi.models.GetPresenterContentResponseDto
import com.lansavio.sermonsapi.models.GetSermonRichTextContentRequestDto
import com.lansavio.sermonsapi.models.GetSermonRichTextContentResponseDto
import com.solvolio.architecture.RetrofitHelper
import com.solvolio.commonlogos.LogosBaseUri
import java.net.URL

/**
 * Client of the sermons API. A failed request or a non-2xx answer throws (Retrofit's HttpException
 * or the I/O error), for the caller's coroutine error handler.
 */
class SermonsApiClient {

    private val services: SermonsApiServices
        get() = RetrofitHelper().createRetrofit(URL(LogosBaseUri.getBaseUri().sermonsService))
            .create(SermonsApiServices::class.java)

    suspend fun getPresenterContent(requestDto: GetPresenterContentRequestDto): GetPresenterContentResponseDto =
        services.getPresenterContent(requestDto)

    suspend fun getSermonRichTextContent(requestDto: GetSermonRichTextContentRequestDto): GetSermonRichTextContentResponseDto =
        services.getSermonRichTextContent(requestDto)
}
