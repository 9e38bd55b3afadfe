package com.lansavio.passagelistsapi.models

/**
 * One passage, given by its raw reference (e.g. a saved data type reference).
 */
data class PassageListItemDto(
    val reference: String? = null
)
