package com.lansavio.passagelistsapi.models

/**
 * Null when no passage list has the requested id.
 */
data class GetPassageListResponseDto(
    val passageList: PassageListDto? = null
)
