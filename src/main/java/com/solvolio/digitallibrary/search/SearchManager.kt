/*
 * Picks the ISearchService for a search. The factbook service is used when the filter is the
 * factbook filter or when factbook top-3 results are wanted. Otherwise the online or offline
 * service is chosen by current connectivity. Each service is created on first request and reused
 * afterwards.
 */
package com.solvolio.digitallibrary.search

import android.content.Context
import android.util.Log
import com.solvolio.commonlogos.search.whichresources.Constants
import com.solvolio.utility.ConnectivityUtility

class SearchManager(private val context: Context) {

    private val offlineSearchService: ISearchService by lazy { OfflineSearchService() }

    private val onlineSearchService: ISearchService by lazy { OnlineSearchService() }

    private val factbookSearchService: ISearchService by lazy { FactbookSearchService() }

    fun getSearchService(
            settings: SearchSettings,
            searchResultType: SearchResultsProvider.SearchResultType)
            : ISearchService =
            if (settings.searchFilter == Constants.FACTBOOK_FILTER || searchResultType == SearchResultsProvider.SearchResultType.FACTBOOK_TOP_3) {
                factbookSearchService as FactbookSearchService
            } else {
                // Connectivity is checked on every call, so successive calls can switch between
                // the online and offline services.
                when (ConnectivityUtility.isConnected(context)) {
                    true -> onlineSearchService.also { Log.d(TAG, "Returning ${it.javaClass.simpleName}") }
                    false -> offlineSearchService.also { Log.d(TAG, "Returning ${it.javaClass.simpleName}") }
                }
            }

    companion object {
        private val TAG = SearchManager::class.java.name
    }
}
