package com.solvolio.digitallibrary.search

import android.database.Cursor
import android.util.Log
import com.google.common.base.Preconditions
import com.solvolio.architecture.SinaiLock
import com.google.common.collect.Lists
import com.google.common.collect.ObjectArrays
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.resourcecollections.ResourceCollectionsManager
import com.solvolio.commonlogos.search.ReferenceRange
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.LibraryCatalogSearchOperation
import com.solvolio.digitallibrary.Resource
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceInfoIterator
import com.solvolio.digitallibrary.ResourcePosition
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.WorkState

/**
 * Searches downloaded resources one at a time, keeping the catalog iterator and the one open
 * resource between calls so that searchNext can continue where the last page stopped.
 */
class OfflineSearchService : ISearchService {
    private var resources: ResourceInfoIterator? = null
    private var currentResource: Resource? = null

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
     * @return the first page of search results, or null if no results are returned
     *
     *
     * @see #searchNext()
     */
    override suspend fun search(settings: SearchSettings, fuzzy: Boolean, offset: Int, limit: Int, workState: WorkState?): SearchResultsData? {

        // Offline search doesn't support fuzzy search at this time.
        if (fuzzy) {
            return null
        }

        close()

        // Obtain the list of resources to search using the provided search type.
        resources = createResourceIterator(settings.searchType, settings.searchFilter, null, workState)
        // createResourceIterator always returns an iterator, so the non-null assertion holds; an
        // empty set of local resources gives null here and nothing is searched.
        return if (!resources!!.hasNext()) {
            // The offset is ignored because this service pages with searchNext and the last
            // result; passing a null last result opens the first resource.
            null
        } else searchNext(settings, fuzzy, null, limit, workState)
    }

    private fun createResourceIterator(
        searchType: SearchType,
        filterItem: SearchFilterItem,
        lastResource: Resource?,
        workState: WorkState?
    ): ResourceInfoIterator? {

        var resources: Cursor?
        val libraryCatalog = CommonLogosServices.getLibraryCatalog()

        // Check for resources. This means user is searching in the local drive
        if ("resources" == filterItem.paramName){
            // Ids are split on bare commas with no trimming, so "a, b" yields " b". This branch
            // also sets no type filter, so a Bible search type does not narrow it.
            val splitResIds = filterItem.paramValue.split(",").toTypedArray()
            resources = libraryCatalog.getRecords(LibraryCatalogSearchOperation.Builder()
                .setDownloadStates(DownloadState.getLocalSet())
                .setResourceIdFilter(Lists.newArrayList(*splitResIds))
                .setFields(RESOURCE_FIELDS)
                .build())
        }
        // This means that user is searching in a collection on local drive
        else {
            var collectionId: String? = null
            // The collection value is a parameter string, and its CollectionId entry names the
            // collection; if that entry is missing, the search covers all downloaded resources.
            if ("collection" == filterItem.paramName) {
                val params = ParametersDictionary(filterItem.paramValue)
                collectionId = params.get("CollectionId")
            }
            if (collectionId != null) {
                val collection = ResourceCollectionsManager.getInstance().getResourceCollection(collectionId)
                val recordIds = collection.getRecordIds(workState)
                // Collections hold record ids but the catalog filter takes resource ids, so each
                // record is mapped to its resource id first.
                val resourceCollectionResourceInfos = libraryCatalog.getResourceInfos(recordIds, ResourceFieldSet.RESOURCE_ID)
                val splitResIds = ArrayList<String>()
                for (info in resourceCollectionResourceInfos) {
                    splitResIds.add(info.resourceId)
                }
                resources = libraryCatalog.getRecords(LibraryCatalogSearchOperation.Builder()
                    .setDownloadStates(DownloadState.getLocalSet())
                    .setResourceIdFilter(Lists.newArrayList(splitResIds))
                    .setTypes(if (searchType == SearchType.BIBLE) CommonResourceType.BIBLE_TYPES else CommonResourceType.ALL_TYPES)
                    .setFields(RESOURCE_FIELDS)
                    .build())
            } else {
                resources = if (searchType == SearchType.BIBLE)
                    libraryCatalog.getDownloadedBibles(RESOURCE_FIELDS)
                else
                    libraryCatalog.getDownloadedResources(RESOURCE_FIELDS)
            }
        }

        val resourceInfos = ResourceInfoIterator(resources, RESOURCE_FIELDS)
        // When resuming, this consumes entries up to and including the last resource, so the next
        // call to next() returns the resource after it. If that id is absent, the iterator ends up
        // exhausted.
        if (lastResource != null) {
            var nextInfo: IResourceInfo
            while (resourceInfos.hasNext()) {
                nextInfo = resourceInfos.next()
                if (nextInfo.resourceId == lastResource.resourceId) {
                    break
                }
            }
        }
        return resourceInfos
    }

    /**
     * Closes the current offline search that may have been initiated previously by
     * a call to [.search].
     */
    override fun close() {
        if (resources != null) {
            resources!!.close()
        }
        resources = null
        currentResource?.close()
        currentResource = null
    }

    /**
     * Continues an existing search (i.e.the initiated previously by a call to
     * [.search]).
     *
     *
     * Make a call to this method once the results from the original call to
     * [.search] have been enumerated and the search needs to continue onto
     * the next [Resource] instance in the task instance series.
     *
     * @param settings the settings to be used to search
     * @param fuzzy    whether to perform a fuzzy search
     * @param lastResult the last result from a previous search to continue the search onward from; a null value will cause the search to start with
     * the first result
     * @param limit    the maximum number of search results to return
     * @param workState a work state that can be used to cancel the request
     * @return the requested page of search results, or null if fuzzy search is requested
     *
     *
     * @see .search
     */
    override suspend fun searchNext(
        settings: SearchSettings,
        fuzzy: Boolean,
        lastResult: SearchResultData?,
        limit: Int,
        workState: WorkState?
    ): SearchResultsData? {

        // Offline search doesn't support fuzzy search at this time.
        if (fuzzy) {
            return null
        }

        val results = SearchResultsData()

        // Pull the next resource in the list of resources, if a resource exists, search it.
        val resource: Resource?
        val startIndex: ResourcePosition?
        if (lastResult == null) {
            resource = getNextResource()
            startIndex = null
        } else {
            Log.i("ResourceSearcher", "Resuming search from last result: " + lastResult.startPosition)
            resource = getResource(lastResult)
            startIndex = lastResult.startPosition
        }

        if (resource != null) {

            // After close() the iterator is gone; it is rebuilt positioned after the resumed
            // resource so that later resources are still reached.
            if (resources == null) {
                resources = createResourceIterator(settings.searchType, settings.searchFilter, resource, workState)
            }

            // Get the resource's searcher; it may be null.
            val resourceSearcher = resource.resourceSearcher

            // Execute the search using the specified options to filter the results.
            var searchResults: Array<SearchResultData> = if (resourceSearcher == null) emptyArray() else resourceSearcher
                .search(settings.searchQuery, settings.referenceRange, startIndex, limit, workState)

            // A short page is filled from the following resources. For example, with a limit of 20
            // and 5 hits here, the next resource is asked for 15.
            if (searchResults.size < limit) {
                // if there's no next resource, no need to go any further
                val nextResource = getNextResource()
                // getNextResource closes the resource searched above before opening the next one,
                // so only one resource is ever held open.
                if (nextResource != null) {
                    searchResults =
                        loadMoreResults(settings.searchQuery, settings.referenceRange, settings.searchFilter, nextResource, searchResults, limit, workState)
                }
            }

            results.filter = settings.searchFilter
            // limit records the actual number returned, and start stays 0 because offline pages
            // are addressed by last result, not by offset.
            results.limit = searchResults.size
            results.start = 0
            results.query = settings.searchQuery
            results.results = searchResults

        }

        val searchResults = results.results
        // If no resource was left to search, callers get an empty array rather than null.
        if (searchResults == null) {
            results.results = arrayOf()
        }
        return results
    }

    /**
     * This function is not supported in this Search Service.
     *
     * @param settings the settings to be used to search
     * @param workState a work state that can be used to cancel the request
     * @throws UnsupportedOperationException this function is not supported in this Search Service
     *
     */
    override suspend fun saveAsPassageList(settings: SearchSettings, workState: WorkState?): SaveAsPassageListResultsData? {
        throw UnsupportedOperationException("searchPassageList is not supported in the OfflineSearchService.")
    }

    /**
     * Loads more results from the given resource and the ones after it until the limit is reached.
     *
     * @param query the search query
     * @param searchRange the range for the search
     * @param filterItem where to search, only passed along to further calls
     * @param resource the current resource
     * @param results the current results
     * @param limit the limit for results
     * @param workState a work state that can be used to cancel the request
     *
     */
    private fun loadMoreResults(
        query: String,
        searchRange: ReferenceRange?,
        filterItem: SearchFilterItem,
        resource: Resource?,
        results: Array<SearchResultData>,
        limit: Int,
        workState: WorkState?
    ): Array<SearchResultData> {
        // Callers only pass a resource returned after hasNext() was true, so it is non-null here.
        Log.i("OfflineSearchService", "Loading more results in " + resource!!.resourceId)
        val resourceSearcher = resource.resourceSearcher
        val moreResults = ObjectArrays.concat<SearchResultData>(
            results, if (resourceSearcher == null)
                emptyArray()
            else
                resourceSearcher.search(query, searchRange, SinaiLock.lock(resource.resourceId).use { resource.getContentsPosition(WorkState.NONE) }, limit - results.size, workState), SearchResultData::class.java
        )
        // Recursion goes one level per resource and stops once the limit is reached or the
        // iterator runs out.
        return if (moreResults.size < limit && resources!!.hasNext()) {
            loadMoreResults(query, searchRange, filterItem, getNextResource(), moreResults, limit, workState)
        } else {
            moreResults
        }
    }

    /**
     * Retrieves the next resource to be processed from the current instance of the [ResourceInfoIterator].
     *
     *
     * It is expected that [.search] will be called before
     * using this method.
     *
     * @return the next resource, or null if the iteration has been exhausted
     */
    private fun getNextResource(): Resource? {
        // Throws IllegalStateException unless search or searchNext has built the iterator.
        Preconditions.checkState(resources != null, "ResourceInfoIterator not initialized")

        // The previous resource is closed even when the iterator is exhausted, and currentResource
        // then becomes null.
        if (currentResource != null) {
            currentResource!!.close()
        }

        val resourceInfo: IResourceInfo?
        if (resources!!.hasNext()) {
            resourceInfo = resources!!.next()
            currentResource = LogosServices.getOpenResourceHelper().openResource(resourceInfo.resourceId, true)
            Log.i("OfflineSearchService", "Searching in " + currentResource!!.resourceId + "...")
        } else {
            currentResource = null
        }

        return currentResource
    }

    /**
     * Returns the resource for the specified search result.
     *
     *
     * If a resource is currently open with the same ID as the specified search
     * result, that resource is returned. In contrast, if the currently open
     * resource's ID does not match that of the search result, that resource is
     * closed and a new one corresponding to the search result's ID is created and
     * returned.
     *
     * @param result the search result
     * @return the resource for the search result
     */
    private fun getResource(result: SearchResultData?): Resource? {

        // Only keep the current resource open if it matches the request.
        if (result == null || currentResource == null || currentResource!!.resourceId != result.resourceId) {
            if (currentResource != null) {
                currentResource!!.close()
                currentResource = null
            }
        }

        // Reopens by the result's resource id when nothing is open or the open resource did not
        // match.
        if (result != null && currentResource == null) {
            currentResource = LogosServices.getOpenResourceHelper().openResource(result.resourceId, true)
        }

        return currentResource
    }

    /**
     * Offline paging goes through searchNext with the last result, never through an offset.
     */
    override fun supportsSearchFromOffset(): Boolean {
        return  false
    }

    override fun supportsSearchNext(): Boolean {
        return  true
    }

    override fun supportsSearchPassageList(): Boolean {
        return  false
    }

    companion object {

        // Define the set of Resource fields that should be retrieved from the library catalog.
        private val RESOURCE_FIELDS: ResourceFieldSet =
        ResourceFieldSet(
            ResourceField.RESOURCE_ID,
            ResourceField.VERSION,
            ResourceField.TITLE,
            ResourceField.CUSTOM_TITLE,
            ResourceField.AUTHORS,
            ResourceField.DOWNLOAD_STATE
        )
    }
}
