/*
 * Builds, once per adapter, the list of ranges for one search type, serves it to a spinner and
 * tracks which range is selected. Because the list is fixed at construction, a panel that changes
 * type needs a new adapter. Selection and lookup by title or by equal range work only on this
 * list.
 */
package com.solvolio.commonlogos.search.referencerange

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.search.ReferenceRange
import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.digitallibrary.search.SearchType

/**
 * The reference ranges a search can be limited to, for a spinner. Bible searches offer the whole
 * Bible, the testaments and the common book groups; basic searches only the whole text.
 */
class ReferenceRangeAdapter(private val context: Context, searchType: SearchType) : BaseAdapter() {
    private val ranges: List<ReferenceRange> = createRanges(context, searchType)

    var selectedReferenceRange: ReferenceRange? = null
        private set

    override fun getCount(): Int = ranges.size

    /**
     * An out-of-range position gives null rather than throwing.
     */
    override fun getItem(position: Int): ReferenceRange? = ranges.getOrNull(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false)
        (view as TextView).text = ranges[position].displayableTitle
        return view
    }

    fun getReferenceRangeByTitle(title: String): ReferenceRange? = ranges.firstOrNull { it.displayableTitle == title }

    /**
     * Matches by data class equality, so an equal range built elsewhere is found. An absent or
     * null range gives -1.
     */
    fun getPosition(referenceRange: ReferenceRange?): Int = ranges.indexOf(referenceRange)

    /**
     * A range this adapter doesn't offer selects the first one (the whole Bible).
     */
    fun setSelectedReferenceRange(referenceRange: ReferenceRange?, notify: Boolean) {
        // For example, asking a BASIC-type adapter to select a Gospels range selects the
        // entire-Bible entry, the only one it holds.
        selectedReferenceRange = referenceRange?.takeIf { ranges.contains(it) } ?: ranges.firstOrNull()
        if (notify)
            notifyDataSetChanged()
    }

    companion object {
        /**
         * The range in the form the search services take ("bible.1-bible.39" style saved
         * references), or null for no limit.
         */
        @JvmStatic
        fun getSelectedRangeURL(referenceRange: ReferenceRange?): String? = referenceRange?.reference?.saveToString()

        private fun createRanges(context: Context, searchType: SearchType): List<ReferenceRange> {
            val all = ReferenceRange(context.getString(R.string.reference_range_entire_bible), null)
            // Only BIBLE gets the book groups; every other type gets the entire-Bible entry alone.
            if (searchType != SearchType.BIBLE)
                return listOf(all)
            return listOf(all) + listOf(
                R.string.reference_range_old_testament to (1 to 39),
                R.string.reference_range_new_testament to (40 to 66),
                R.string.reference_range_pentateuch to (1 to 5),
                R.string.reference_range_gospels to (40 to 43),
                R.string.reference_range_pauline_epistles to (45 to 57)
            ).mapNotNull { (titleId, books) ->
                val dataType = CommonDataTypes.getInstance().bibleDataType
                // If either end, or the range between them, can't be made, mapNotNull drops that
                // group. The list may then hold fewer than six entries, with the entire-Bible
                // entry still first.
                val start = dataType.tryCreateReference(dataType, books.first)
                val end = dataType.tryCreateReference(dataType, books.second)
                val range = if (start != null && end != null) dataType.tryCreateReferenceRange(start, end) else null
                range?.let { ReferenceRange(context.getString(titleId), it) }
            }
        }
    }
}
