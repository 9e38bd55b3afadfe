/*
 * Wraps a single optional url string, which is null by default.
 */
package com.lansavio.visualcopyapi.v1.models

data class ShareResponseDto(
    val url: String? = null
)
