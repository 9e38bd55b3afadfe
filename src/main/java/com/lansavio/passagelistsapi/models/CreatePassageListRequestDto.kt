package com.lansavio.passagelistsapi.models

/**
 * Creates a passage list with the given title, resources and grouped items.
 */
data class CreatePassageListRequestDto(
    val title: String? = null,
    val resourceIds: List<String>? = null,
    val groups: List<PassageListItemsGroupDto>? = null
)
