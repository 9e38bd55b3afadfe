package com.lansavio.passagelistsapi.models

/**
 * Deletes the passage list with the given id.
 */
data class DeletePassageListRequestDto(
    val id: String? = null
)
