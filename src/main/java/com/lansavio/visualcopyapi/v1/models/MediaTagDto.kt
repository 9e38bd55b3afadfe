package com.lansavio.visualcopyapi.v1.models

/**
 * Defines a tag associated with a media item.
 */
data class MediaTagDto(

    /**
     * The tag’s textual value.
     */
    val text: String? = null
)
