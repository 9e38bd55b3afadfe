package com.lansavio.sermonsapi.models

/**
 * DTO (Data Transfer Object) for GetSermonRichTextContent response
 */
data class GetSermonRichTextContentResponseDto(
    val content: String? = null
)
