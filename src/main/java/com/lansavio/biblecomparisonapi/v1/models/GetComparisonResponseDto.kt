/*
 * Holds previous and next reference strings, a reference and comparisons, each null by default.
 */
package com.lansavio.biblecomparisonapi.v1.models

data class GetComparisonResponseDto(
    val nextReference: String? = null,
    val previousReference: String? = null,
    val reference: BibleReferenceDto? = null,
    val comparisons: List<ComparisonDataDto>? = null,
)
