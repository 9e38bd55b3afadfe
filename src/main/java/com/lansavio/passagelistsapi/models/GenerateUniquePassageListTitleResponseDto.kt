package com.lansavio.passagelistsapi.models

/**
 * A title no existing passage list uses.
 */
data class GenerateUniquePassageListTitleResponseDto(
    val title: String? = null
)
