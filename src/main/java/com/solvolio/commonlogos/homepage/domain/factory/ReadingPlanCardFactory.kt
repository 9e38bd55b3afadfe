/*
 * Builds one homepage card per reading plan known to the reading plan manager. Summaries are
 * fetched again on every read of cards.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.devotions.ReadingPlanSummary
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.ReadingPlanHomepageCard

/**
 * Factory for making [ReadingPlanHomepageCard]s.
 */
class ReadingPlanCardFactory : CardFactory {

    override val cardKind: HomepageCardKind
        get() = HomepageCardKind.READING_PLAN

    override val cards: List<HomepageCard>
        get() = readingPlanSummaries.map { ReadingPlanHomepageCard(it) }

    private val readingPlanSummaries: List<ReadingPlanSummary>
        get() {
            val readingPlanManager = CommonLogosServices.getReadingPlanManager()
            // Card order follows the order of the plan map's keys. An id whose summary comes back
            // null is dropped, and so is any plan that finished before today.
            return readingPlanManager.readingPlans.keys.mapNotNull { id ->
                readingPlanManager.getReadingPlanSummary(id)
            }.filterNot { plan ->
                // Exclude plans that have already completed before today, so they don't show on the homepage.
                plan.isPlanCompletedBeforeToday
            }
        }
}
