package com.lansavio.passagelistsapi.models

/**
 * Callers use the ordinal as the index of the selected sort option, so NONE must stay first.
 */
enum class SortOrder {
    NONE,
    REFERENCE
}
