/*
 * Pairs a list of milestones with an indexed offset and length; all nullable.
 */
package com.lansavio.mobileapi.models

data class MilestonesInRangeDto(
    val milestones: List<MilestoneDto>? = null,
    val indexedOffset: Int? = null,
    val indexedLength: Int? = null,
)
