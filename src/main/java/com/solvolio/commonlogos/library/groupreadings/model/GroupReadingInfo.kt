package com.solvolio.commonlogos.library.groupreadings.model

import java.util.Date

/**
 * A shared group reading plan as the Group Readings list shows it. The row asks for the next
 * batch from [nextRowOffset] while [requestMoreRows] is set.
 */
data class GroupReadingInfo(
    val documentId: String,
    val readingPlanTitle: String,
    val modifiedDate: Date?,
    val groupName: String?,
    val creatorName: String?,
    val creatorAvatarUrl: String?,
    val collaboratorCount: Int?,
    var requestMoreRows: Boolean,
    val nextRowOffset: Int,
    val mainAction: () -> Unit
)
