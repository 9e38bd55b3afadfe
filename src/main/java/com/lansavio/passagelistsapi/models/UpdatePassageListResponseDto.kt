package com.lansavio.passagelistsapi.models

/**
 * The updated passage list, if any.
 */
data class UpdatePassageListResponseDto(
    val passageList: PassageListDto? = null
)
