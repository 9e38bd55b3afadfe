package com.lansavio.sermonsapi.models

/**
 * DTO (Data Transfer Object) for GetTextForReference request
 */
data class GetTextForReferenceRequestDto(
    val reference: String? = null,
    val resource: SermonResourceDto? = null,
    val options: SermonPassageOptionsDto? = null
)
