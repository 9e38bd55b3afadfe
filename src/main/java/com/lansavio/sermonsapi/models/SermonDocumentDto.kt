/*
 * Top-level sermon document holding a title and its content, and either may be null.
 */
package com.lansavio.sermonsapi.models

data class SermonDocumentDto(
    val title: String? = null,
    val content: SermonContentDto? = null
)
