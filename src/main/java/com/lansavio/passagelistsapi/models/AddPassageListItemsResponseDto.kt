package com.lansavio.passagelistsapi.models

/**
 * The updated passage list, if any.
 */
data class AddPassageListItemsResponseDto(
    val passageList: PassageListDto? = null
)
