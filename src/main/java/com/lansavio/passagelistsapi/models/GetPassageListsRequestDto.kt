package com.lansavio.passagelistsapi.models

/**
 * Requests all of the user's passage lists.
 */
data class GetPassageListsRequestDto(
    val placeholder: String = ""
)
