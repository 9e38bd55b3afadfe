/*
 * Nests a list of segments under a row id and opacity, all nullable.
 */
package com.lansavio.biblecomparisonapi.v1.models

data class InterlinearComparisonRowDto(
    val rowId: Int? = null,
    val opacity: Double? = null,
    val segments: List<InterlinearComparisonSegmentDto>? = null,
)
