package com.solvolio.commonlogos.search

import com.solvolio.digitallibrary.search.SearchFilterItem
import com.solvolio.digitallibrary.search.SearchType

/**
 * A search the user ran: its text, where it searched, its type and the reference range title.
 */
data class SavedSearchTerm(
    val searchText: String,
    val searchFilter: SearchFilterItem,
    val searchType: SearchType,
    val searchRangeTitle: String?
)
