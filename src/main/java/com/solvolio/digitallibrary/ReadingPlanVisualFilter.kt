/*
 * Underlines each target region's text wherever it meets a reading of the first unread session of
 * any reading plan. Only readings in the same resource as the target count. The ranges are worked
 * out on the first target, then cached in readingRanges and reused for every later target of this
 * filter instance.
 */
package com.solvolio.digitallibrary

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.digitallibrary.visualmarkup.BorderResourceMarkup
import com.solvolio.digitallibrary.visualmarkup.LineOptions
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTextRange
import com.solvolio.digitallibrary.visualmarkup.VisualFilter

/**
 * Underlines, in the resource shown, the readings of the next unread session of each of the user's reading plans.
 */
class ReadingPlanVisualFilter : VisualFilter() {
    private var readingRanges: List<ResourceTextRange>? = null

    override fun generateMarkupForTarget(target: ResourceMarkupTarget) {
        val range = target.targetRegion.textRange
        // An empty list is cached too, so the plans are read only once per instance.
        val ranges = readingRanges ?: loadReadingRanges(range.resource).also { readingRanges = it }
        for (readingRange in ranges) {
            if (readingRange.intersect(range)) {
                target.addMarkupRange(ResourceMarkupTextRange(readingRange,
                    BorderResourceMarkup(READING_COLOR, 1.0f, LineOptions.Underline.value, 1)))
            }
        }
    }

    private fun loadReadingRanges(resource: Resource): List<ResourceTextRange> =
        CommonLogosServices.getReadingPlanManager().readingPlans.values.flatMap { plan ->
            val readSessions = plan.readSessions
            // withIndex keeps each session's position so it can be tested against the read
            // indexes. A fully read plan adds nothing, because firstOrNull gives null. Readings of
            // other resources, and ranges that fail to load, are dropped.
            plan.sessions.orEmpty().withIndex().firstOrNull { it.index !in readSessions }?.value?.readings.orEmpty()
                .filter { it.resourceId == resource.resourceId }
                .mapNotNull { resource.loadTextRangeFromString(it.textRange) }
        }

    companion object {
        private const val READING_COLOR = 0xFF2E7D32.toInt()
    }
}
