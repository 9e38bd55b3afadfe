package com.lansavio.passagelistsapi.models

/**
 * Only the title can be changed; the id selects the passage list.
 */
data class UpdatePassageListRequestDto(
    val id: String? = null,
    val title: String? = null
)
