package com.lansavio.passagelistsapi.models

/**
 * A passage list document; the id is the document id.
 */
data class PassageListDto(
    val id: String,
    val title: String? = null,
    val resourceIds: List<String>? = null,
    val groups: List<PassageListItemsGroupDto>? = null
)
