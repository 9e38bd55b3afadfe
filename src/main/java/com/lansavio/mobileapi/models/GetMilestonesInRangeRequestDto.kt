/*
 * Request payload in which the resource id and version are required, while text ranges and
 * language may be omitted.
 */
package com.lansavio.mobileapi.models

data class GetMilestonesInRangeRequestDto (
    val resourceId: String,
    val resourceVersion: String,
    val textRanges: List<TextRangeDto>? = null,
    val language: String? = null
)
