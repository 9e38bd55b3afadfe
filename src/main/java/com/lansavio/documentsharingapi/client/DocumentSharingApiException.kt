package com.lansavio.documentsharingapi.client

/**
 * A service error reply ({"error": ..., "code": ...}), read by Jackson and thrown by the client.
 */
class DocumentSharingApiException(
    val error: String? = null,
    val code: String? = null
) : Exception(error)
