package com.lansavio.logosinterop

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.solvolio.architecture.HttpClientAuthInterceptor
import com.solvolio.architecture.TaggingSocketFactory
import com.solvolio.commonlogos.LogosBaseUri
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * Intercepts logos-resource://baggage urls and loads them from the library resources service
 */
class LogosUrlSchemeInterceptor {

    private val baggageClient: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(HttpClientAuthInterceptor())
            .socketFactory(TaggingSocketFactory())
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()

    fun shouldInterceptRequest(request: WebResourceRequest?): WebResourceResponse?  {
        // Uri.pathSegments are decoded, so an encoded slash in the second segment arrives here as
        // a literal slash, which createBaggageUrl then splits on.
        if (request != null && request.url.scheme == "logos-resource" && request.url.host == "baggage" &&
                request.url.pathSegments.size == 2) {
            val resID = request.url.pathSegments[0]
            val imageUrl = request.url.pathSegments[1]

            val url: HttpUrl? = createBaggageUrl(resID, imageUrl)
            if (url != null) {
                val baggageRequest = Request.Builder()
                        .url(url)
                        .build()

                // This call blocks the calling thread, and IO failures or timeouts propagate as
                // exceptions because nothing here catches them.
                val response: Response = baggageClient.newCall(baggageRequest).execute()
                // A failed response is closed here, while a successful one leaves its body stream
                // open for the WebResourceResponse to read.
                if (!response.isSuccessful) {
                    response.close()
                    return null
                }
                return WebResourceResponse(response.header("Content-Type"), null, response.body?.byteStream())

            }
        }
        return null
    }

    private fun createBaggageUrl(resID: String, inputUrl: String): HttpUrl? {
        var url: String = inputUrl
        var loc: String? = null
        // For example, "img/x.png" gives the file "x.png" and the loc "img". Input without a slash
        // is used whole, and no loc is sent.
        val index = inputUrl.lastIndexOf("/")
        if (index != -1)
        {
            url = inputUrl.substring(index + 1)
            loc = inputUrl.substring(0, index)
        }
        var fullUrl: HttpUrl.Builder? = LogosBaseUri.getBaseUri().libraryResourcesService.toHttpUrlOrNull()?.newBuilder()?.addPathSegment("resources")?.addPathSegment("baggage")?.
                addPathSegment("content")?.addEncodedPathSegment(url)?.addQueryParameter("res", resID)
        if (loc != null) {
            fullUrl = fullUrl?.addQueryParameter("loc", loc)
        }

        fullUrl?.let {
            return it.build()
        }

        return null
    }
}
