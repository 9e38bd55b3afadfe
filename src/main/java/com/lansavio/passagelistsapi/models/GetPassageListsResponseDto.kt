package com.lansavio.passagelistsapi.models

/**
 * The list may be null or empty when the user has no passage lists.
 */
data class GetPassageListsResponseDto(
    val passageLists: List<PassageListDto>? = null
)
