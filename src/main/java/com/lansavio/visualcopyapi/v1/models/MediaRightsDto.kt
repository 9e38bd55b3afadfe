package com.lansavio.visualcopyapi.v1.models

/**
 * Details of licensing rights for a media item.
 */
data class MediaRightsDto(

    /**
     * The kind of license that is applied to this media item.
     */
    val kind: String? = null,

    /**
     * A name for the rights attached to this media item.
     */
    val name: String? = null,

    /**
     * An explanation of usage rules, restrictions, and notes for the media item.
     */
    val description: String? = null
)
