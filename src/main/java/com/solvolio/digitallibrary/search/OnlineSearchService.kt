package com.solvolio.digitallibrary.search

import android.net.Uri
import android.util.Log
import com.solvolio.commonlogos.search.ReferenceUtility
import com.solvolio.utility.WorkState
import com.solvolio.utility.net.JsonWebServiceRequest
import com.solvolio.utility.net.ServiceBase
import com.solvolio.utility.net.WebServiceException

/**
 * Keeps no search state between calls; each call builds one request against LIBAPI_URL_BASE.
 */
class OnlineSearchService : ServiceBase(), ISearchService {

    private val referenceUtility: ReferenceUtility = ReferenceUtility()
    /**
     * Initiates a new search using the specified query, type, and options.
     *
     *
     * The type specifies whether to search all documents or just Bibles.
     *
     * @param settings the settings to be used to search
     * @param fuzzy    whether to perform a fuzzy search
     * @param offset zero-based index of first result to return
     * @param limit    the maximum number of results to return
     * @param workState a work state that can be used to cancel the request
     * @return the first page of search results, or null if the request fails
     *
     *
     * @see #searchNext()
     */
    override suspend fun search(settings: SearchSettings, fuzzy: Boolean, offset: Int, limit: Int, workState: WorkState?): SearchResultsData? {
        // A null filter is rejected before any request is built.
        val filter = settings.searchFilter ?: throw IllegalArgumentException("Search filter must not be null.")

        // Uri.Builder keeps path and query apart, so the "bible" or "basic" segment appended later
        // still lands in the path, e.g. ".../search/bible?contentType=json&...".
        val searchUriBuilder = Uri.Builder().encodedPath(LIBAPI_URL_BASE.toString()).appendPath(if (fuzzy) "fuzzysearch" else "search").appendQueryParameter("contentType", "json")
            .appendQueryParameter("previewContentType", "xml")
            .appendQueryParameter("q", referenceUtility.markupIfBibleReference(settings.searchQuery))
            .appendQueryParameter("limit", limit.toString())
            .appendQueryParameter("start",  offset.toString())
        if (SearchType.BIBLE == settings.searchType) {
            searchUriBuilder.appendQueryParameter("useCrossRefField", "true")
        }

        // The fuzzy endpoint takes no bible/basic sub-path; the search type reaches it only
        // through useCrossRefField.
        if(!fuzzy){
            searchUriBuilder.appendPath(if (settings.searchType == SearchType.BIBLE) "bible" else "basic")
        }

        if (!settings.referenceRangeURL.isNullOrEmpty()) {
            searchUriBuilder.appendQueryParameter("referenceFilter", settings.referenceRangeURL)
        }

        // The filter becomes a query parameter only when both its name and its value are
        // non-empty.
        if (filter.paramName.isNullOrEmpty()) {
        } else {
            if (filter.paramValue.isNullOrEmpty()) {
            } else {
                searchUriBuilder.appendQueryParameter(filter.paramName, filter.paramValue)
            }
        }

        val searchWebServiceRequest: JsonWebServiceRequest<SearchResultsData>
        var searchResultsData: SearchResultsData? = null
        // Only WebServiceException is caught; any other exception reaches the caller.
        try {
            val uri = searchUriBuilder.build()
            Log.i(TAG, "Performing search url=$uri")
            val connection = getOrCreateConnectionForUri(uri)
            searchWebServiceRequest = JsonWebServiceRequest.create(connection, SearchResultsData::class.java)
            val response = searchWebServiceRequest.jsonResponse
            searchResultsData = response.jsonContent
        } catch (e: WebServiceException) {
            Log.e(TAG, "Caught exception while making search web service request.", e)
        }

        if (searchResultsData != null) {
            // The filter, start and limit of the request overwrite those in the response, so the
            // caller can work out the next offset from what it asked for.
            searchResultsData.filter = filter
            searchResultsData.start = offset
            searchResultsData.limit = limit
        }

        // A failed request returns null, which the results provider counts as a failed attempt.
        return searchResultsData

    }


    /**
     * This function is not supported in this Search Service.
     *
     * @param settings the settings to be used to search
     * @param fuzzy    whether to perform a fuzzy search
     * @param lastResult the last result from a previous search to continue the search onward from; a null value will cause the search to start with
     * the first result
     * @param limit    the maximum number of search results to return
     * @param workState a work state that can be used to cancel the request
     * @throws UnsupportedOperationException this function is not supported in this Search Service
     *
     */
    override suspend fun searchNext(
        settings: SearchSettings,
        fuzzy: Boolean,
        lastResult: SearchResultData?,
        limit: Int,
        workState: WorkState?
    ): SearchResultsData {
        throw UnsupportedOperationException("searchNext is not supported in the OnlineSearchService.")
    }

    /**
     * Saves search as passage list.
     *
     * @param settings    the search settings
     * @param workState a work state that can be used to cancel the request
     * @return the search results, or empty results if none are returned
     */
    override suspend fun saveAsPassageList(settings: SearchSettings, workState: WorkState?): SaveAsPassageListResultsData {

        val filter = settings.searchFilter ?: throw IllegalArgumentException("Search filter must not be null.")
        // A passage list must be scoped to resources or a collection.
        if (filter.paramName != "resources" && filter.paramName != "collection") {
            throw IllegalArgumentException("Resource Id or Collection must not be null.")
        }
        // No limit or start is sent, so the request covers the whole result set rather than one
        // page.
        val searchUriBuilder = Uri.Builder().encodedPath(LIBAPI_URL_BASE.toString()).appendPath("search").appendPath("passagelist").appendQueryParameter("contentType", "json")
            .appendQueryParameter("previewContentType", "xml")
            .appendQueryParameter("q", referenceUtility.markupIfBibleReference(settings.searchQuery))

        if (SearchType.BIBLE == settings.searchType) {
            searchUriBuilder.appendQueryParameter("useCrossRefField", "true")
        }

        if (!settings.referenceRangeURL.isNullOrEmpty()) {
            searchUriBuilder.appendQueryParameter("referenceFilter", settings.referenceRangeURL)
        }

        if (filter.paramName.isNullOrEmpty()) {
        } else {
            if (filter.paramValue.isNullOrEmpty()) {
            } else {
                searchUriBuilder.appendQueryParameter(filter.paramName, filter.paramValue)
            }
        }

        val searchWebServiceRequest: JsonWebServiceRequest<SaveAsPassageListResultsData>
        var searchResultsData: SaveAsPassageListResultsData? = null
        try {
            val uri = searchUriBuilder.build()
            Log.i(TAG, "Performing search to passage list url=$uri")
            val connection = getOrCreateConnectionForUri(uri)
            searchWebServiceRequest = JsonWebServiceRequest.create(connection, SaveAsPassageListResultsData::class.java)
            val response = searchWebServiceRequest.jsonResponse
            searchResultsData = response.jsonContent
        } catch (e: WebServiceException) {
            Log.e(TAG, "Caught exception while making search to passage list web service request.", e)
        }

        // If the request fails, all fields of the returned object are null.
        return searchResultsData ?: SaveAsPassageListResultsData()
    }

    override fun supportsSearchFromOffset(): Boolean {
        return  true
    }

    override fun supportsSearchNext(): Boolean {
        return  false
    }

    override fun supportsSearchPassageList(): Boolean {
        return  true
    }

    companion object {
        private val TAG = OnlineSearchService::class.java.name

    }

}
