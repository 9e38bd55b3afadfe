package com.lansavio.sermonsapi.models

/**
 * DTO (Data Transfer Object) for GetSermonRichTextContent request
 */
data class GetSermonRichTextContentRequestDto(
    val id: String? = null
)
