package com.lansavio.passagelistsapi.models

/**
 * A titled group of passages; the title may be null for an untitled group.
 */
data class PassageListItemsGroupDto(
    val title: String? = null,
    val items: List<PassageListItemDto>? = null
)
