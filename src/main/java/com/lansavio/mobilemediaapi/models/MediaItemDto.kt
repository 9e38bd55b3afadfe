package com.lansavio.mobilemediaapi.models

/**
 * An uploaded image: its id, the URL of its web-optimized copy and that copy's size in pixels. Every field may
 * be missing.
 */
data class MediaItemDto(
    val id: String? = null,
    val optimizedUrl: String? = null,
    val width: Int? = null,
    val height: Int? = null,
)
