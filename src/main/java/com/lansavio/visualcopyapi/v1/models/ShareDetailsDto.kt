/*
 * Groups an optional resource id and version, an indexed offset and length, and a reference, all
 * defaulting to null.
 */
package com.lansavio.visualcopyapi.v1.models

data class ShareDetailsDto(
    val resourceId: String? = null,
    val resourceVersion: String? = null,
    val indexedOffset: Int? = null,
    val indexedLength: Int? = null,
    val reference: String? = null
)
