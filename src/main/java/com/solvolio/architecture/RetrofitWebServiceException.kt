package com.solvolio.architecture

import java.io.IOException

/**
 * A Retrofit web service call that could not be made; an IOException, so OkHttp and Retrofit hand
 * it to the caller as a failed call.
 */
class RetrofitWebServiceException(message: String, cause: Throwable?) : IOException(message, cause)
