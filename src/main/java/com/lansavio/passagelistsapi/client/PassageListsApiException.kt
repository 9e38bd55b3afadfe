package com.lansavio.passagelistsapi.client

/**
 * A service error reply ({"error": ..., "code": ...}), read by Jackson and thrown by the client.
 */
class PassageListsApiException(
    val error: String? = null,
    val code: String? = null
) : Exception(error)
