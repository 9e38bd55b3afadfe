/*
 * Combines a document with its view settings; either may be null.
 */
package com.lansavio.sermonsapi.models

internal data class SermonViewDto(
    val document: SermonDocumentDto? = null,
    val viewSettings: SermonViewSettingsDto? = null,
)
