package com.lansavio.passagelistsapi.models

/**
 * The one field is non-null with a default, so the reply may omit it.
 */
data class DeletePassageListResponseDto(
    val placeholder: String = ""
)
