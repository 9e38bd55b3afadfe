/*
 * Holds the results of one search and fetches them page by page in the background. search only
 * resets state and stores the settings, so callers must then call searchNext. searchNext launches
 * a coroutine that gets a service from SearchManager and fetches a page starting at the current
 * result count. It then hands the page to processResults on the main dispatcher, which appends
 * results and moves the state to FINISHED or, after repeated null responses, FAILED. A non-null
 * moreResultsJob marks a fetch in progress, and results sit in a copy-on-write list so they can be
 * read while a fetch adds to it.
 */
package com.solvolio.digitallibrary.search

import android.util.Log
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.search.ReferenceRange
import com.solvolio.commonlogos.search.whichresources.Constants
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility
import java.io.Closeable
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SearchResultsProvider(val searchResultType : SearchResultType) : CoroutineScopeBase(), Closeable, ISearchResultsProvider {

    enum class SearchResultType {
        NORMAL, FACTBOOK_TOP_3, FUZZY;

        companion object {
            /**
             * When both flags are true, FACTBOOK_TOP_3 wins.
             */
            fun from(factbookTop3: Boolean, fuzzy: Boolean): SearchResultType {
                return if (factbookTop3) FACTBOOK_TOP_3 else if (fuzzy) FUZZY else NORMAL
            }
        }
    }

    companion object

    internal val knownSearchResults = CopyOnWriteArrayList<SearchResultData>()
    /**
     * Counts null responses since the last call to search; it is not reset by a successful page.
     */
    private var searchFailedAttempts = 0

    override operator fun get(index: Int): SearchResultData = knownSearchResults[index]

    internal var settings = SearchSettings()
    internal var searchManager: SearchManager? = null
    val query: CharSequence
        get() = this.settings.searchQuery
    val searchType: SearchType
        get() = this.settings.searchType

    var filter: SearchFilterItem?
        get() = this.settings.searchFilter
        set(value) {
            this.settings.searchFilter = value
        }
    val referenceRange: ReferenceRange?
        get() = this.settings.referenceRange

    fun hasFilter(): Boolean = this.settings.searchFilter != null

    interface OnSearchNextListener {
        fun onSearchNextCompleted()
    }

    override var state: ISearchResultsProvider.SearchProviderState = ISearchResultsProvider.SearchProviderState.NO_SEARCH
        private set

    override fun close() {
        cancelJobs()
    }

    internal var moreResultsJob: Job? = null
    internal var onSearchNextListener: OnSearchNextListener? = null

    init {
        // Start with an empty basic query.
        settings.searchQuery = ""
        settings.searchType = SearchType.BASIC
        searchManager = SearchManager(ApplicationUtility.getApplicationContext())
    }

    fun search(settings: SearchSettings) {
        // The cancelled job is not cleared here; searchNext uses isCancelled to let a new fetch
        // start anyway.
        moreResultsJob?.let {
            Log.d("SearchResultsProvider", "Requesting cancelation of previous search")
            it.cancel()
        }
        if (searchManager == null) {
            searchManager = SearchManager(ApplicationUtility.getApplicationContext())
        }

        this.settings = settings
        // Clearing the list also resets the next fetch offset to 0.
        knownSearchResults.clear()
        searchFailedAttempts = 0
        state = ISearchResultsProvider.SearchProviderState.SEARCHING
    }

    fun searchNext(fetchSize: Int) {
        // moreResultsJob is only cleared by the coroutine that finishes, so without the
        // isCancelled check a job cancelled by search would block all further fetches.
        if (!isWorking || isCancelled) {
            moreResultsJob = launch(defaultErrorHandler) {
                @Suppress("name_shadowing") val searchManager = searchManager!!
                val searchService = searchManager.getSearchService(settings, searchResultType)
                // If the job is already cancelled, the fetch is skipped and null is passed on,
                // which processResults treats as a failed attempt.
                val results = if (isActive) {
                    search(searchService, settings, knownSearchResults.size, fetchSize, WorkState.NONE)
                } else {
                    null
                }
                // moreResultsJob is cleared on the main thread together with processing, so
                // isWorking stays true until the page has been appended.
                launch(Dispatchers.Main) {
                    moreResultsJob = null
                    // If the service supports neither offset nor next-page searching, the first
                    // page ends the search.
                    val supportsSearchMore = searchService.supportsSearchFromOffset() || searchService.supportsSearchNext()
                    processResults(results, fetchSize, supportsSearchMore)
                    onSearchNextListener?.onSearchNextCompleted()
                }
            }
        }
    }

    fun setOnSearchNextListener(listener: OnSearchNextListener?) {
        onSearchNextListener = listener
    }

    val isWorking: Boolean get() = moreResultsJob != null

    override fun size(): Int {
        return knownSearchResults.size
    }

    /**
     * Number of results to request in the next fetch.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val fetchSize: Int
        get() {
            // Example: the factbook filter gives 1000. An empty factbook top-3 or fuzzy provider
            // gives 3. Everything else, including those types once results exist, gives 10.
            return if (settings.searchFilter == Constants.FACTBOOK_FILTER) {
                1000
            } else {
                if (!isFactbookTop3Results || size() != 0) {
                    if (!isFuzzyResults or (size() != 0)) {
                        10
                    } else {
                        3
                    }
                } else {
                    3
                }
            }
        }

    internal suspend fun search(searchService: ISearchService, settings: SearchSettings, offset: Int, fetchSize: Int, workState: WorkState): SearchResultsData? {
        // Offset 0 always uses search. Later pages continue from the last known result when the
        // service supports searchNext, and otherwise search by offset.
        return if (offset != 0 && searchService.supportsSearchNext()) {
            searchService.searchNext(settings, isFuzzyResults, getLastSearchResult(), fetchSize, workState)
        } else {
            searchService.search(settings, isFuzzyResults, offset, fetchSize, workState)
        }
    }

    private val isFactbookTop3Results
        get() = searchResultType === SearchResultType.FACTBOOK_TOP_3

    private val isFuzzyResults
        get() = searchResultType === SearchResultType.FUZZY

    private fun getLastSearchResult(): SearchResultData? =
            knownSearchResults.takeIf { it.isNotEmpty() }?.let { it[it.size - 1] }

    internal fun processResults(searchResults: SearchResultsData?,
                                fetchSize: Int,
                                supportsSearchMore: Boolean) {
        if (searchResults != null) {
            // Ends the search when the page is null or empty, shorter than requested (7 results
            // for a fetchSize of 10), or the service cannot page. The page is still appended
            // below.
            if (state === ISearchResultsProvider.SearchProviderState.SEARCHING &&
                    (searchResults.results.isNullOrEmpty() || fetchSize > searchResults.results.size || !supportsSearchMore)) {
                state = ISearchResultsProvider.SearchProviderState.FINISHED
            }
            searchResults.results?.takeIf { it.isNotEmpty() }?.let {
                knownSearchResults.addAll(it)
            }
        } else {
            // The first three null responses raise the counter from 0 to 3, and the fourth sets
            // FAILED.
            if (searchFailedAttempts == 3) {
                state = ISearchResultsProvider.SearchProviderState.FAILED
            } else {
                searchFailedAttempts++
            }
        }
    }

    private val isCancelled: Boolean
        get() = moreResultsJob?.isCancelled ?: false
}
