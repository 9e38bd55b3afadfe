package com.solvolio.architecture

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.net.URL
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * Builds Retrofit clients for the app's web services: JSON through Jackson, and one shared OkHttp
 * client that adds the app's auth and user-agent headers and tags its sockets.
 */
class RetrofitHelper {

    /**
     * Service paths are relative to baseUrl, which gets a trailing "/" when it lacks one.
     */
    fun createRetrofit(baseUrl: URL): Retrofit {
        val base = baseUrl.toString().let { if (it.endsWith("/")) it else "$it/" }
        return Retrofit.Builder()
            .baseUrl(base)
            .client(httpClient)
            .addConverterFactory(JacksonConverterFactory.create(objectMapper))
            .build()
    }

    companion object {
        private val httpClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .addInterceptor(HttpClientAuthInterceptor())
                .socketFactory(TaggingSocketFactory())
                .build()
        }

        /**
         * Fields the models don't know are skipped rather than failing the call.
         */
        private val objectMapper = jacksonObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }
}
