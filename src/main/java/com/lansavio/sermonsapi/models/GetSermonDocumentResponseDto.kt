/*
 * Wraps one nullable SermonDocumentDto, null when constructed without arguments.
 */
package com.lansavio.sermonsapi.models

data class GetSermonDocumentResponseDto(
    val sermon: SermonDocumentDto? = null
)
