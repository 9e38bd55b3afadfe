package com.lansavio.passagelistsapi.models

/**
 * Null when the passage list was not created.
 */
data class CreatePassageListResponseDto(
    val passageList: PassageListDto? = null
)
