package com.lansavio.passagelistsapi.models

/**
 * The updated passage list, if any.
 */
data class RemovePassageListItemsResponseDto(
    val passageList: PassageListDto? = null
)
