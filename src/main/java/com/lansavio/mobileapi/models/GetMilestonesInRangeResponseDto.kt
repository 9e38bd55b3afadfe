/*
 * Response payload wrapping a nullable list of milestone ranges, which defaults to null.
 */
package com.lansavio.mobileapi.models

data class GetMilestonesInRangeResponseDto (
    val milestoneRanges: List<MilestonesInRangeDto>? = null
)
