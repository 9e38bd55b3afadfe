package com.lansavio.passagelistsapi.models

/**
 * Removes items from the passage list with the given id.
 */
data class RemovePassageListItemsRequestDto(
    val id: String? = null,
    val items: List<PassageListItemDto>? = null
)
