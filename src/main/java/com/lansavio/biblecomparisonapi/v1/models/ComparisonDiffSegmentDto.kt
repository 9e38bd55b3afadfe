/*
 * Describes one diff segment by an offset, a length and the removed text.
 */
package com.lansavio.biblecomparisonapi.v1.models

/**
 * Offset and length are not checked, so negative or out-of-range values pass through unchanged.
 */
data class ComparisonDiffSegmentDto(
    val `offset`: Int? = null,
    val `length`: Int? = null,
    val `removed`: String? = null,
)
