/*
 * Highlights inline search matches in resource text. For each target whose region belongs to a
 * LogosResource, the filter keeps only the matches whose range intersects the target's text range.
 * It then adds a highlight text-effect markup over each of those ranges. The color comes from the
 * match's term ID and from whether the color scheme is low light. The scheme is read once, when
 * the filter is constructed.
 */
package com.solvolio.digitallibrary.visualmarkup.inlinesearch

import android.graphics.Color
import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.LogosResource
import com.solvolio.digitallibrary.LogosResourceTextRange
import com.solvolio.digitallibrary.ResourceDisplaySettings
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTextRange
import com.solvolio.digitallibrary.visualmarkup.TextEffect
import com.solvolio.digitallibrary.visualmarkup.TextEffectResourceMarkup
import com.solvolio.digitallibrary.visualmarkup.VisualFilter
import com.solvolio.utility.android.ApplicationUtility
import kotlin.math.abs

/**
 * The match list is held for the filter's whole life, and each call checks it against a single
 * target.
 */
class InlineSearchMatchVisualFilter(
    private val matches: List<InlineSearchMatchItem>
) : VisualFilter() {

    /**
     * The range says where the highlight goes, and termId picks its color in colorForTermId.
     */
    data class InlineSearchMatchItem(
        val range: LogosResourceTextRange,
        val termId: Int
    )

    override fun generateMarkupForTarget(target: ResourceMarkupTarget) {
        /**
         * Targets in any other kind of resource get no markup at all.
         */
        if (target.getTargetRegion().textRange.resource !is LogosResource) {
            return
        }

        /**
         * With an empty match list, or when nothing overlaps the target, the loop below adds
         * nothing.
         */
        val intersectingMatches = matches.filter {
            it.range.intersect(target.getTargetRegion().textRange)
        }

        for (markupRange in intersectingMatches) {
            val markup = TextEffectResourceMarkup(
                colorForTermId(markupRange.termId),
                0f,
                TextEffect.Highlight
            )
            // The match's own range is passed as is. A match that reaches past the target is
            // therefore added with its full range, not only the overlapping part.
            target.addMarkupRange(ResourceMarkupTextRange(markupRange.range, markup))
        }
    }

    /**
     * This is a property initializer, so the scheme is read at construction. A scheme change takes
     * effect only in filters created after it.
     */
    private val isLowLight = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext())
        .colorScheme == ResourceDisplaySettings.ColorScheme.LOW_LIGHT

    /**
     * Worked cases: termId -2 gives idx 0 and the first palette color. -3 gives idx 1. -13 gives
     * idx 11, and 11 % 11 = 0, which wraps back to the first color. Any termId of -1 or above,
     * including 0 and positive IDs, gets the single hit background color.
     */
    private fun colorForTermId(termId: Int) =
        when {
            // Term IDs below -1 cycle through the palette
            termId < -1 -> (abs(termId) - 2).let { idx ->
                val palette = if (isLowLight) SEARCH_RESULT_LOW_LIGHT_PALETTE else SEARCH_RESULT_NORMAL_PALETTE
                // Taking the index modulo COLOR_COUNT keeps it within the bounds of both palettes,
                // however negative the term ID is.
                palette[idx % COLOR_COUNT]
            }
            else ->
                if (isLowLight) SEARCH_RESULT_HIT_BACKGROUND_LOW_LIGHT_COLOR
                else SEARCH_RESULT_HIT_BACKGROUND_NORMAL_COLOR
        }

    companion object {
        /**
         * These two colors are used for every term ID from -1 upward.
         */
        private val SEARCH_RESULT_HIT_BACKGROUND_NORMAL_COLOR = Color.parseColor("#FFEBB4")
        private val SEARCH_RESULT_HIT_BACKGROUND_LOW_LIGHT_COLOR = Color.parseColor("#80FFE28F")

        /**
         * Each palette color has a normal entry and a low light entry. In every pair, the two
         * entries hold the same value.
         */
        private val SEARCH_EXTRA_LIGHT_LOGOS_BLUE_NORMAL_COLOR = Color.parseColor("#80A6CBE5")
        private val SEARCH_EXTRA_LIGHT_LOGOS_BLUE_LOW_LIGHT_COLOR = Color.parseColor("#80A6CBE5")

        private val SEARCH_EXTRA_LIGHT_ORANGE_NORMAL_COLOR = Color.parseColor("#80FFB27F")
        private val SEARCH_EXTRA_LIGHT_ORANGE_LOW_LIGHT_COLOR = Color.parseColor("#80FFB27F")

        private val SEARCH_EXTRA_LIGHT_GREEN_NORMAL_COLOR = Color.parseColor("#80D6EAAD")
        private val SEARCH_EXTRA_LIGHT_GREEN_LOW_LIGHT_COLOR = Color.parseColor("#80D6EAAD")

        private val SEARCH_EXTRA_LIGHT_LAVENDER_NORMAL_COLOR = Color.parseColor("#80C2CEFA")
        private val SEARCH_EXTRA_LIGHT_LAVENDER_LOW_LIGHT_COLOR = Color.parseColor("#80C2CEFA")

        private val SEARCH_EXTRA_LIGHT_RED_NORMAL_COLOR = Color.parseColor("#80FF9F9F")
        private val SEARCH_EXTRA_LIGHT_RED_LOW_LIGHT_COLOR = Color.parseColor("#80FF9F9F")

        private val SEARCH_EXTRA_LIGHT_TEAL_NORMAL_COLOR = Color.parseColor("#80CBF3F8")
        private val SEARCH_EXTRA_LIGHT_TEAL_LOW_LIGHT_COLOR = Color.parseColor("#80CBF3F8")

        private val SEARCH_EXTRA_LIGHT_SKY_BLUE_NORMAL_COLOR = Color.parseColor("#80C5DBF3")
        private val SEARCH_EXTRA_LIGHT_SKY_BLUE_LOW_LIGHT_COLOR = Color.parseColor("#80C5DBF3")

        private val SEARCH_EXTRA_LIGHT_SLATE_NORMAL_COLOR = Color.parseColor("#80C7CFDC")
        private val SEARCH_EXTRA_LIGHT_SLATE_LOW_LIGHT_COLOR = Color.parseColor("#80C7CFDC")

        private val SEARCH_EXTRA_LIGHT_PURPLE_NORMAL_COLOR = Color.parseColor("#80E2D2ED")
        private val SEARCH_EXTRA_LIGHT_PURPLE_LOW_LIGHT_COLOR = Color.parseColor("#80E2D2ED")

        private val SEARCH_EXTRA_LIGHT_MAGENTA_NORMAL_COLOR = Color.parseColor("#80ECA8C0")
        private val SEARCH_EXTRA_LIGHT_MAGENTA_LOW_LIGHT_COLOR = Color.parseColor("#80ECA8C0")

        private val SEARCH_EXTRA_LIGHT_PEACH_NORMAL_COLOR = Color.parseColor("#80FFCB98")
        private val SEARCH_EXTRA_LIGHT_PEACH_LOW_LIGHT_COLOR = Color.parseColor("#80FFCB98")

        /**
         * Order matters here: position n is used for termId -(n + 2) and for every term ID that
         * wraps back to it.
         */
        private val SEARCH_RESULT_NORMAL_PALETTE = listOf(
            SEARCH_EXTRA_LIGHT_LOGOS_BLUE_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_ORANGE_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_GREEN_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_LAVENDER_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_RED_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_TEAL_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_SKY_BLUE_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_SLATE_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_PURPLE_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_MAGENTA_NORMAL_COLOR,
            SEARCH_EXTRA_LIGHT_PEACH_NORMAL_COLOR
        )

        /**
         * Keeps the same color order as the normal palette, so a term ID lands on the matching
         * color in either scheme.
         */
        private val SEARCH_RESULT_LOW_LIGHT_PALETTE = listOf(
            SEARCH_EXTRA_LIGHT_LOGOS_BLUE_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_ORANGE_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_GREEN_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_LAVENDER_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_RED_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_TEAL_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_SKY_BLUE_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_SLATE_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_PURPLE_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_MAGENTA_LOW_LIGHT_COLOR,
            SEARCH_EXTRA_LIGHT_PEACH_LOW_LIGHT_COLOR
        )

        /**
         * Using the smaller size keeps the modulo index valid in both palettes, even if one list
         * grows longer than the other. Both lists hold 11 colors now.
         */
        private val COLOR_COUNT = Math.min(SEARCH_RESULT_NORMAL_PALETTE.size, SEARCH_RESULT_LOW_LIGHT_PALETTE.size)
    }
}
