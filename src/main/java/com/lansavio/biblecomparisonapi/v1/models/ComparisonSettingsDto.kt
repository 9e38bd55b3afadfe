/*
 * Wraps the ignore settings for a comparison.
 */
package com.lansavio.biblecomparisonapi.v1.models

/**
 * A null ignoreSettings is allowed and is the default.
 */
data class ComparisonSettingsDto(
    val `ignoreSettings`: IgnoreSettingsDto? = null,
)
