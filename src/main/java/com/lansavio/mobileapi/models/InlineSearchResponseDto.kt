/*
 * Carries a search response with a hit count and a list of hits; every field is optional.
 */
package com.lansavio.mobileapi.models

data class InlineSearchResponseDto(
    val resourceId: String? = null,
    val resourceVersion: String? = null,
    val totalHits: Int? = null,
    val searchHits: List<SearchHitDto>? = null,
    val contextualizationKind: ContextualizationKind? = null,
)
