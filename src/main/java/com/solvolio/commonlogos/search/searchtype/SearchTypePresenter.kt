package com.solvolio.commonlogos.search.searchtype

import com.solvolio.digitallibrary.search.SearchType

/**
 * Passes the search type picked in SearchTypeFragment to the search panel that opened it.
 */
class SearchTypePresenter {
    var searchTypeReceiver: ((SearchType) -> Unit)? = null

    /**
     * Does nothing until a receiver has been set.
     */
    fun setSearchType(searchType: SearchType) {
        searchTypeReceiver?.invoke(searchType)
    }
}
