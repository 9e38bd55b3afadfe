package com.lansavio.sermonsapi.models

/**
 * DTO (Data Transfer Object) for GetTextForReference response
 */
data class GetTextForReferenceResponseDto(
    val text: ResourceReferenceTextDto? = null
)
