/*
 * Shows saved searches as a flat list inside an expandable list, using a single hidden group whose
 * children are the saved terms. Each row is inflated from search_item and gets a ViewHolder stored
 * as its tag. Rows are reused through convertView. bindView styles the row and writes the search
 * text and a description built from filter, type and range.
 */
package com.solvolio.commonlogos.search

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.solvolio.architecture.LogosExpandableListAdapter
import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.search.SearchType

class SavedSearchesAdapter(private val m_items: List<SavedSearchTerm>, activity: Activity) : LogosExpandableListAdapter(activity) {

    init {
        // There is only one group, so hiding its header makes the list look flat.
        setShowGroupHeaders(false)
    }

    /**
     * groupPosition is ignored because the adapter always has exactly one group.
     */
    override fun getGroup(groupPosition: Int): String = "SAVED SEARCHES GROUP"
    override fun getGroupCount(): Int = 1
    override fun getGroupLabel(groupPosition: Int): String = "Saved Search"

    override fun getChildrenCount(groupPosition: Int): Int = m_items.size
    /**
     * childPosition indexes m_items directly; an out-of-range position throws.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): SavedSearchTerm = m_items[childPosition]

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: this.createView(parent)
        bindView(view, m_items[childPosition])
        return view
    }

    fun getSearchItem(position: Int): SavedSearchTerm {
        return m_items[position]
    }

    private fun createView(parent: ViewGroup): View {
        val view = layoutInflater.inflate(R.layout.search_item, parent, false)
        // the holder attaches itself to the view as its tag
        ViewHolder(view)
        return view
    }

    private fun bindView(view: View, searchTerm: SavedSearchTerm) {
        // Relies on createView having set the tag, so any recycled view here must come from this
        // adapter.
        val holder = view.tag as ViewHolder
        holder.showResultFields()
        holder.savedSearchStyle(context)

        holder.titleText.text = searchTerm.searchText

        val searchFilter = searchTerm.searchFilter.toString()

        val description =
                when {
                    // Cases are checked in order, so a user-collection Bible search must come
                    // before the plain user-collection case or that case would catch it. A missing
                    // range title becomes an empty string.
                    searchTerm.searchFilter.isUserCollection && searchTerm.searchType == SearchType.BIBLE -> resources.getString(R.string.search_user_collection_bible_history_item, searchFilter, searchTerm.searchRangeTitle ?: "")
                    searchTerm.searchFilter.isUserCollection -> resources.getString(R.string.search_user_collection_basic_history_item, searchFilter, searchTerm.searchRangeTitle ?: "")
                    searchTerm.searchType === SearchType.BIBLE -> resources.getString(R.string.search_bible_history_item, searchFilter, searchTerm.searchRangeTitle ?: "")
                    else -> resources.getString(R.string.search_basic_history_item, searchFilter)
                }

        holder.descriptionText.text = description
    }
}
