/*
 * Immutable snapshot of a reading plan: its document, summary, optional resource and group,
 * remaining session items and next reading.
 */
package com.solvolio.commonlogos.readingplan.model

import com.solvolio.architecture.group.GroupInfo
import com.solvolio.commonlogos.devotions.ReadingPlanSummary
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument

/**
 * resourceInfo, group and nextReadingInfo are nullable, while the other four properties must be
 * supplied.
 */
data class ReadingPlanInfo(
    val title: String,
    val readingPlan: ReadingPlanDocument,
    val resourceInfo: ResourceInfo?,
    val readingPlanSummary: ReadingPlanSummary,
    val remainingSessionItems: List<ReadingSessionItem>,
    val group: GroupInfo?,
    val nextReadingInfo: ReadingInfo?
)
