package com.solvolio.utility.net

import com.solvolio.utility.JsonUtility

/**
 * The response to a [JsonWebServiceRequest], whose body is read from JSON as the request's
 * content class.
 */
class JsonWebServiceResponse<T> internal constructor(
    request: WebServiceRequest,
    statusCode: Int,
    headers: Map<String, List<String>>,
    content: WebServiceReceiveContent,
    private val contentClass: Class<T>
) : WebServiceResponse(request, statusCode, headers, content) {
    /**
     * The body read as the content class, or null if there is no body or it is not JSON of that
     * class.
     */
    val jsonContent: T?
        get() = JsonUtility.fromJson(responseText, contentClass)

    /**
     * [jsonContent] as the type the caller names.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("getJsonContentAs")
    fun <U> getJsonContent(): U = jsonContent as U
}
