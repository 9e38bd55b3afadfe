package com.solvolio.commonlogos

/**
 * Whether a navigation is recorded: in the global and the panel's back history, in the panel's
 * back history only, or not at all.
 */
enum class HistoryOptions {
    INCLUDE,
    INCLUDE_LOCAL_ONLY,
    EXCLUDE
}
