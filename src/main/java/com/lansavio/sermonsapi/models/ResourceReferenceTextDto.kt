package com.lansavio.sermonsapi.models

/**
 * DTO (Data Transfer Object) for a resource reference with text
 */
data class ResourceReferenceTextDto(
    val resource: SermonResourceDto? = null,
    val reference: SermonReferenceDto? = null,
    val content: List<SermonBlockContentItemDto>? = null,
    val options: SermonPassageOptionsDto? = null
)
