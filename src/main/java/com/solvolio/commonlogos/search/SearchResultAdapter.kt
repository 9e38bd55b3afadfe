/*
 * Feeds an expandable list with search results drawn from four providers: group 0 holds the
 * Factbook, fuzzy or reference results when its flag is on, and the last group holds the main
 * results. Each group's child count is its provider's size plus an optional status row, and
 * getChild returns null for that row, which bindNormalView turns into a 'no results', error,
 * loading or 'load more' display. While a provider is SEARCHING, binding its status row either
 * calls the OnSearchMoreListener at once or wires it to a 'load more' button, as autoLoadMore
 * decides. Row views are reused through holders kept in each view's tag.
 */
package com.solvolio.commonlogos.search

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.solvolio.architecture.LogosExpandableListAdapter
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ResourceRichTextUtility
import com.solvolio.commonlogos.databinding.SearchItemFactbookBinding
import com.solvolio.digitallibrary.search.ISearchResultsProvider
import com.solvolio.digitallibrary.search.SearchResultData
import com.solvolio.digitallibrary.search.SearchResultsProvider
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.RichText
import com.solvolio.utility.android.RichTextToSpannedSettings

/**
 * Expandable list adapter for search results. An optional first group holds the Factbook, fuzzy
 * or reference results; the other group holds the main results.
 */
class SearchResultAdapter(
    activity: Activity,
    private val searchResultsProviderFactbookTop3: SearchResultsProvider,
    private val searchResultsProviderFuzzy: SearchResultsProvider,
    private val searchResultsProvider: SearchResultsProvider,
    private val referenceTextProvider: ReferenceTextProvider
) : LogosExpandableListAdapter(activity) {

    /**
     * Receives the result type of the group whose status row was bound, so the caller can load
     * more results for that group.
     */
    interface OnSearchMoreListener {
        fun onSearchMore(searchResultType: SearchResultsProvider.SearchResultType)
    }

    // Called to load more results, either automatically or when the user taps 'load more'.
    private var searchMoreListener: OnSearchMoreListener? = null
    fun setSearchMoreListener(listener: OnSearchMoreListener?) {
        searchMoreListener = listener
    }

    /**
     * When set, this flag or showFuzzy makes group 0 the Factbook or fuzzy group, which changes
     * getGroupCount and which provider each position maps to.
     */
    var showFactbookTop3 = false
    var showFuzzy = false
    private val factbookGroupHeader: String = getString(R.string.tools_factbook)
    private val fuzzyGroupHeader: String = getString(R.string.search_fuzzy_results)
    /**
     * Public and mutable so the caller can replace the main group's heading.
     */
    var nonFuzzyGroupHeader: String = getString(R.string.search_results)

    override fun getGroupLabel(groupPosition: Int): String {
        return when {
            isFactbookTop3(groupPosition) -> factbookGroupHeader
            isFuzzy(groupPosition) -> fuzzyGroupHeader
            isReference(groupPosition) -> referenceTextProvider.bibleVersionName
            else -> nonFuzzyGroupHeader
        }
    }

    /**
     * Two groups when any of the three group-0 sources is on; otherwise only the main group, at
     * position 0.
     */
    override fun getGroupCount(): Int =
        if(showFactbookTop3 || showFuzzy || referenceTextProvider.showReference) {
            2
        } else {
            1
        }

    /**
     * Example: a SEARCHING provider with 5 results gives 6 children, child 5 being the status row;
     * FINISHED with 0 results gives 1; FINISHED with 5 results gives 5 and no status row.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        val searchResultsProvider = getSearchResultsProvider(groupPosition)
        var searchResultsLength = searchResultsProvider.size()
        // An extra status row shows 'no results', an error, or the 'load more' / loading state.
        when (searchResultsProvider.state) {
            ISearchResultsProvider.SearchProviderState.FINISHED -> {
                if(searchResultsProvider.size() == 0) {
                    searchResultsLength += 1
                }
            }
            ISearchResultsProvider.SearchProviderState.FAILED,
            ISearchResultsProvider.SearchProviderState.SEARCHING -> {
                searchResultsLength += 1
            }
            else -> {
            }
        }
        return searchResultsLength
    }

    override fun getGroup(groupPosition: Int): ISearchResultsProvider {
        return getSearchResultsProvider(groupPosition)
    }

    /**
     * The status row's null child falls to 0, so it uses the normal layout; both values must stay
     * below getChildTypeCount.
     */
    override fun getChildType(groupPosition: Int, childPosition: Int): Int {
        return when (getChild(groupPosition, childPosition)?.type) {
            SearchResultData.SearchResultDataType.Factbook -> 1
            else -> 0
        }
    }

    override fun getChildTypeCount(): Int = 2

    override fun getChild(groupPosition: Int, childPosition: Int): SearchResultData? {
        val searchResultsProvider = getSearchResultsProvider(groupPosition)
        return if(childPosition < searchResultsProvider.size()) {
            searchResultsProvider.get(childPosition)
        } else {
            // The row after the results is the status row, which has no data.
            null
        }
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var view = convertView

        // The list hands back a convertView only for the same child type, so the tag cast in each
        // branch matches the layout created there.
        when (getChildType(groupPosition, childPosition)) {
            0 -> {
                if (view == null) {
                    view = createNormalView(parent)
                }
                bindNormalView(view, groupPosition, childPosition)
            }
            1 -> {
                if (view == null) {
                    view = createFactbookView(parent)
                }
                // The holder was stored in the view's tag when the view was created.
                val holder = view.tag as FactbookViewHolder
                getChild(groupPosition, childPosition)?.let { holder.bind(it) }
            }
            else -> throw IllegalArgumentException(
                "Unknown search result type " + getChildType(
                    groupPosition,
                    childPosition
                )
            )
        }

        return view
    }

    private fun createNormalView(parent: ViewGroup?) : View {
        val view = layoutInflater.inflate(R.layout.search_item, parent, false)
        // The ViewHolder constructor stores itself in view.tag, so the returned holder needs no
        // keeping.
        ViewHolder(view)
        return view
    }

    private fun createFactbookView(parent: ViewGroup?) : View {
        val binding = SearchItemFactbookBinding.inflate(layoutInflater, parent, false)
        FactbookViewHolder(binding)
        return binding.root
    }

    private fun bindNormalView(view: View, groupPosition: Int, childPosition: Int) {
        val viewHolder = view.tag as ViewHolder
        val childObject = getChild(groupPosition, childPosition)

        // If childObject is null, then render the status row
        if(childObject == null) {
            viewHolder.showStatusFields()

            // showStatusFields made all three status views visible; the default here is the
            // message alone, which the state branches below adjust.
            viewHolder.statusProgress.visibility = View.GONE
            viewHolder.statusMessage.visibility = View.VISIBLE
            val searchResultsProvider = getSearchResultsProvider(groupPosition)

            // Only these three states add a status row in getChildrenCount, so reaching this row
            // with any other state throws.
            when (searchResultsProvider.state) {
                ISearchResultsProvider.SearchProviderState.FINISHED -> {
                    // Only an empty result list gets a 'no results' message
                    if (searchResultsProvider.size() == 0) {
                        viewHolder.showMessage(R.string.search_no_results)
                    }
                }
                ISearchResultsProvider.SearchProviderState.FAILED -> {
                    viewHolder.showMessage(R.string.search_error)
                }
                ISearchResultsProvider.SearchProviderState.SEARCHING ->
                    // Either request more results right away or offer a 'load more' button
                    searchMoreListener?.let { listener ->
                        val searchResultType = SearchResultsProvider.SearchResultType.from(
                            isFactbookTop3(groupPosition),
                            isFuzzy(groupPosition))

                        // The group's flags are passed to SearchResultType.from so the listener
                        // knows which provider to extend.
                        if (autoLoadMore(groupPosition)) {
                            viewHolder.showLoading()
                            listener.onSearchMore(searchResultType)
                        } else {
                            viewHolder.showMore { listener.onSearchMore(searchResultType) }
                        }
                    }
                else -> throw IllegalStateException()
            }
            return
        }

        // Otherwise, show a search result row
        viewHolder.titleText.text = childObject.title
        // Fuzzy rows show no resource title; other rows use the abbreviated title when it is
        // present.
        viewHolder.resourceText.text = if (isFuzzy(groupPosition)) "" else getBestResourceTitle(childObject)

        val searchDescription =
            if(!childObject.preview.isNullOrEmpty()) {
                // The theme colour is turned into hex, for example 0xFFFFEB3B into ffffeb3b, and
                // added as a BackgroundColor to every FontBold="True" run in the preview.
                val highlightedPreview =
                    // Add search highlight to bolded (matching) text
                    ContextUtility.obtainStyledColorAttribute(
                        context,
                        R.attr.searchHighlightColor
                    ).let(Integer::toHexString).let { searchHighlightColor ->
                        childObject.preview.replace("FontBold=\"True\"", "FontBold=\"True\" BackgroundColor=\"$searchHighlightColor\"")
                    }
                // The highlighted fragment is parsed with the default resource serializer and the
                // shared richTextSettings, then passed through StringUtility.renderWithBestFonts.
                StringUtility.renderWithBestFonts(RichText.fromRichTextFragment(
                    highlightedPreview,
                    ResourceRichTextUtility.getDefaultResourceSerializer(),
                    richTextSettings,
                    null))
            } else {
                ""
            }
        viewHolder.descriptionText.text = searchDescription

        // Set in both branches because a recycled view keeps the previous row's maxLines.
        if (isReference(groupPosition)) {
            viewHolder.limitDescriptionLines()
        } else {
            viewHolder.unlimitDescriptionLines()
        }

        // Needed on every bind because the reused view may last have been a status row.
        viewHolder.showResultFields()
    }

    /**
     * Example: an abbreviated title that is null or empty falls back to the full resourceTitle.
     */
    private fun getBestResourceTitle(resultData: SearchResultData): String = when {
        !StringUtility.isNullOrEmpty(resultData.resourceAbbreviatedTitle) -> {
            resultData.resourceAbbreviatedTitle
        }

        else -> {
            resultData.resourceTitle
        }
    }

    /**
     * Reference is checked before Factbook and fuzzy; every position no flag claims, including 1
     * when group 0 exists, maps to the main provider.
     */
    private fun getSearchResultsProvider(groupPosition: Int): ISearchResultsProvider =
        when {
            isReference(groupPosition) -> referenceTextProvider
            isFactbookTop3(groupPosition) -> searchResultsProviderFactbookTop3
            isFuzzy(groupPosition) -> searchResultsProviderFuzzy
            else -> searchResultsProvider
        }

    // Loads more automatically for the main results group, or for a Factbook or fuzzy group
    // that has no results yet.
    private fun autoLoadMore(group: Int): Boolean {
        // Example: the main group always loads on its own; a Factbook group with 0 results loads
        // on its own, but with 3 results it shows the 'load more' button instead.
        return (!isFuzzy(group) && !isFactbookTop3(group)) ||
               (isFactbookTop3(group) && searchResultsProviderFactbookTop3.size() == 0) ||
               (isFuzzy(group) && searchResultsProviderFuzzy.size() == 0)
    }

    companion object {
        /**
         * One settings object shared by every adapter instance.
         */
        private val richTextSettings = RichTextToSpannedSettings()
    }

    /**
     * True only for position 0 and only while showFactbookTop3 is set; isFuzzy and isReference
     * follow the same rule for their own flags.
     */
    fun isFactbookTop3(groupPosition: Int): Boolean {
        return if(showFactbookTop3) {
            groupPosition == 0
        } else {
            false
        }
    }

    fun isFuzzy(groupPosition: Int): Boolean {
        return if(showFuzzy) {
            groupPosition == 0
        } else {
            false
        }
    }

    fun isReference(groupPosition: Int): Boolean {
        return if(referenceTextProvider.showReference) {
            groupPosition == 0
        } else {
            false
        }
    }
}
