package com.solvolio.commonlogos.readingplan.model

import com.solvolio.documents.contracts.readingplan.SessionInfo

/**
 * A session in a reading plan, with its index, plan id, plan title and read state.
 */
data class ReadingSessionItem(
    val sessionInfo: SessionInfo,
    val sessionIndex: Int,
    val readingPlanId: String,
    val readingPlanTitle: String,
    val isRead: Boolean
)
