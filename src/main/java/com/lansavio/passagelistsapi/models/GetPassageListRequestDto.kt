package com.lansavio.passagelistsapi.models

/**
 * Requests one passage list, with its items in the given order.
 */
data class GetPassageListRequestDto(
    val id: String? = null,
    val sortOrder: SortOrder? = null
)
