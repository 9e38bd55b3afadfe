package com.lansavio.documentsharingapi.client

/**
 * The envelope the bridge wraps every successful result in.
 */
data class DocumentSharingApiResponse<T>(
    val value: T
)
