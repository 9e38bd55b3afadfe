package com.solvolio.architecture.facetfilter.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solvolio.architecture.LogosExpandableListAdapter
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.ApplicationUtility
import kotlin.math.min

/**
 * An expandable list adapter that provides some consistent behavior for easily viewing and filtering
 * filter lists such as annotation and tag lists.
 *
 */
abstract class BaseFacetExpandableListAdapter(context: Context) : LogosExpandableListAdapter(context) {
    companion object {
        /** A string that can be used in adapter implementations when applicable for a "Load More" item. */
        val MORE_TEXT: String = ApplicationUtility.getApplicationContext().getString(R.string.more_with_chevron)
    }

    /** The number of additional rows expanded when the "more" item is selected. */
    open val rowsMore = 10

    /**
     * A map of group indices to an integer indicating the number of times the "Load More" row has
     * been requested.
     */
    private val moreCountByGroup = mutableMapOf<Int, Int>().withDefault { 0 }
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    data class FacetCount(val label: String, val count: Int)
    /** Return the number of items total for the given group. */
    abstract fun getGroupSize(groupPosition: Int): Int
    abstract fun getFacetCount(groupPosition: Int, childPosition: Int): FacetCount

    /**
     * Return the view for the child at the position specified by [childPosition] for the group at
     * [groupPosition]. If the view is not populated, get the view using an inflater.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, view: View?, parent: ViewGroup?): View {
        var childItemView: FilterChildItemView = view as FilterChildItemView?
                ?: inflater.inflate(R.layout.filter_list_child, parent, false) as FilterChildItemView
        // Always set the data. Some of the data are computed rather than cached, so there's no viable
        // way to tell when it's "not changed" - so just always set it to be safe.
        val term = getFacetCount(groupPosition, childPosition)
        // The facet is fetched even for the prompt row. That row exists only when fewer items are
        // shown than the group holds, so its position is still a valid item index.
        when (isMorePromptRow(groupPosition, childPosition, isLastChild)) {
            false -> childItemView.presenter.load(term.label, term.count, isBlue = false)
            // A count of -1 makes the child view show no number.
            true -> childItemView.presenter.load(MORE_TEXT, -1, isBlue = true)
        }

        return childItemView
    }

    /** Get the number of children for the group with index [groupPosition]. */
    override fun getChildrenCount(groupPosition: Int): Int {
        val groupSize = getGroupSize(groupPosition)
        // Groups of five or fewer show every item and never get a "more" row.
        if (groupSize <= 5) return groupSize
        // Rows shown grow by rowsMore per "more" tap, capped at the group size. For example, size
        // 23 with rowsMore 10 and one tap gives min(23, 15) = 15 rows plus a "more" row. After two
        // taps it gives all 23 rows and no prompt.
        val shownCount = min(groupSize, 5 + rowsMore * moreCountByGroup.getValue(groupPosition))
        return if (shownCount < groupSize) shownCount + 1 else shownCount
    }

    /**
     * Return true if this row is the more row, such as the row at the end of the list that allows
     * tapping to show more.
     */
    fun isMorePromptRow(groupPosition: Int, childPosition: Int, isLastChild: Boolean = true): Boolean {
        // Only the last row can be the prompt. With 15 rows shown, the prompt sits at child 15,
        // and 15 < 16 holds.
        return isLastChild && 5 + rowsMore * moreCountByGroup.getValue(groupPosition) < childPosition + 1
    }

    /**
     * Record that the "load more" row was selected for a given group index (since the number of items
     * displayed are implicitly linked to the number of times load more has been selected in
     * [getChildrenCount]). Also notify that the data set has changed so that the list can update items
     * correctly.
     */
    fun moreRequested(groupPosition: Int) {
        moreCountByGroup[groupPosition] = moreCountByGroup.getValue(groupPosition) + 1
        // Needed because getChildrenCount is derived from the count just changed.
        notifyDataSetChanged()
    }



}
