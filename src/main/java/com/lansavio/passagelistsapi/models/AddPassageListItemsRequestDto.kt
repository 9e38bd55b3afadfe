package com.lansavio.passagelistsapi.models

/**
 * Appends items to the passage list with the given id.
 */
data class AddPassageListItemsRequestDto(
    val id: String? = null,
    val items: List<PassageListItemDto>? = null
)
