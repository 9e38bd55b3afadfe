/*
 * Settings choosing a preferred media type and whether extra-large formats are included.
 */
package com.lansavio.visualcopyapi.v1.models

data class MediaFormatSettingsDto (
    val preferredMediaType: String?=null,
    val includeExtraLargeFormats: Boolean?=null
)
