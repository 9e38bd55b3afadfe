package com.solvolio.digitallibrary.search

/**
 * A list of search results that may still be growing.
 */
interface ISearchResultsProvider {
    enum class SearchProviderState {
        NO_SEARCH,
        SEARCHING,
        FINISHED,
        FAILED
    }

    val state: SearchProviderState

    operator fun get(index: Int): SearchResultData

    fun size(): Int
}
