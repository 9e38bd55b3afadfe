/*
 * Implements the search service by sending the query to the library reports autocomplete endpoint
 * and turning each returned item into a Factbook hit. Only a first, non-fuzzy page with a
 * non-blank query reaches the network. Other requests get an empty page, while failure and
 * cancellation return null. Continuing after a result and saving as a passage list are
 * unsupported, and the supports methods report this.
 */
package com.solvolio.digitallibrary.search

import android.util.Log
import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.AutocompleteRequestDto
import com.solvolio.commonlogos.reports.ReportsHelper
import com.solvolio.utility.WorkState
import java.util.Locale

/**
 * Searches the Factbook: the query's Factbook articles, best first, as one page of results.
 */
class FactbookSearchService : ISearchService {
    private val libraryReportsClient = HttpClientLibraryReports()

    override suspend fun search(settings: SearchSettings, fuzzy: Boolean, offset: Int, limit: Int, workState: WorkState?): SearchResultsData? {
        // The page is filled in before any check, so an early return still carries the query,
        // filter, start and limit with no hits.
        val results = SearchResultsData().also {
            it.query = settings.searchQuery
            it.filter = settings.searchFilter
            it.start = offset
            it.limit = limit
            it.results = emptyArray()
        }
        // The Factbook gives one page only, and has no fuzzy search.
        if (fuzzy || offset != 0 || settings.searchQuery.isNullOrBlank()) {
            return results
        }

        // Sends the query, the device locale's language tag (e.g. "en-US") and the limit as the
        // maximum number of items.
        val response = libraryReportsClient.autocomplete(
            AutocompleteRequestDto(settings.searchQuery, Locale.getDefault().toLanguageTag(), limit))
        // Null here means failure, unlike the empty page returned for unsupported requests.
        if (response == null || !response.isSuccessful) {
            Log.e(TAG, "Factbook search failed: ${response?.code()}")
            return null
        }
        // Cancellation is checked only once the request has returned, so a cancelled search still
        // waits for the network.
        if (workState?.isCancelled == true) {
            return null
        }
        // A missing body or item list yields an empty array. Subtitles are joined into the
        // resource title, so ["A", "B"] becomes "A, B".
        results.results = response.body()?.items.orEmpty().map { item ->
            SearchResultData().also {
                it.type = SearchResultData.SearchResultDataType.Factbook
                it.title = item.title
                it.resourceTitle = item.subtitles.joinToString(", ")
                it.iconId = ReportsHelper.getSuggestionKindIcon(item.icon)
            }
        }.toTypedArray()
        return results
    }

    /**
     * Callers must check supportsSearchNext first; this always throws.
     */
    override suspend fun searchNext(settings: SearchSettings, fuzzy: Boolean, lastResult: SearchResultData?, limit: Int, workState: WorkState?): SearchResultsData? {
        throw UnsupportedOperationException("searchNext is not supported in the FactbookSearchService.")
    }

    override suspend fun saveAsPassageList(settings: SearchSettings, workState: WorkState?): SaveAsPassageListResultsData? {
        throw UnsupportedOperationException("saveAsPassageList is not supported in the FactbookSearchService.")
    }

    override fun supportsSearchFromOffset(): Boolean = false

    override fun supportsSearchNext(): Boolean = false

    override fun supportsSearchPassageList(): Boolean = false

    override fun close() {
    }

    companion object {
        private val TAG = FactbookSearchService::class.java.name
    }
}
