package com.lansavio.passagelistsapi.models

/**
 * The title to start from; the service makes it unique among the user's passage lists.
 */
data class GenerateUniquePassageListTitleRequestDto(
    val title: String? = null
)
