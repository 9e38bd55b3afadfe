/*
 * Holds three optional text forms of one Bible reference.
 */
package com.lansavio.biblecomparisonapi.v1.models

/**
 * Every field defaults to null, so an empty instance is valid.
 */
data class BibleReferenceDto(
    val `raw`: String? = null,
    val `rendered`: String? = null,
    val `long`: String? = null,
)
