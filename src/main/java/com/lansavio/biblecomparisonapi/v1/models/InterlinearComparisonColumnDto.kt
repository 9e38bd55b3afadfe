/*
 * Nests a list of rows under a column id and opacity, all nullable.
 */
package com.lansavio.biblecomparisonapi.v1.models

data class InterlinearComparisonColumnDto(
    val columnId: Int? = null,
    val opacity: Double? = null,
    val rows: List<InterlinearComparisonRowDto>? = null,
)
