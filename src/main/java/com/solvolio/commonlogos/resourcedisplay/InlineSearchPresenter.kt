/*
 * Runs an inline search inside one open resource and turns the hits into navigation arguments for
 * the resource panel view. A search request opens the resource and fetches contextualization kinds
 * once, then picks a reference range and calls the mobile API in a background coroutine. It
 * records the query and resource on the presenter only when hits come back, then posts the results
 * to the view on the main thread. Those shared fields decide whether a search counts as active.
 * Closing or cancelling reads them and then resets them, and the next search fetches kinds again.
 */
package com.solvolio.commonlogos.resourcedisplay

import com.lansavio.mobileapi.client.MobileApiClient
import com.lansavio.mobileapi.models.ContextualizationKind
import com.lansavio.mobileapi.models.GetContextKindsRequestDto
import com.lansavio.mobileapi.models.GetMilestonesInRangeRequestDto
import com.lansavio.mobileapi.models.InlineSearchRequestDto
import com.lansavio.mobileapi.models.SearchHitDto
import com.lansavio.mobileapi.models.SearchKind
import com.lansavio.mobileapi.models.TextRangeDto
import com.lansavio.mobileapi.models.localizedString
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.HistoryOptions
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager
import com.solvolio.commonlogos.ResourceLocationRequirement
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.search.ReferenceRange
import com.solvolio.commonlogos.search.referencerange.ReferenceRangeAdapter
import com.solvolio.digitallibrary.ContextualizedRange
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.InlineSearchDisplayData
import com.solvolio.digitallibrary.LogosResource
import com.solvolio.digitallibrary.LogosResourceTextRange
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter
import com.solvolio.utility.StringUtility
import com.solvolio.utility.WorkState

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Coroutines started here use launch from CoroutineScopeBase. Background work runs with
 * defaultErrorHandler, and every view update is posted to Dispatchers.Main.
 */
class InlineSearchPresenter(val view: IInlineSearchView, val panelHistoryManager: ReadingPanelBackHistoryManager) : CoroutineScopeBase() {
    /**
     * One adapter instance serves title lookups, index lookups and the view's range selector, so
     * selecting a range on it affects all three.
     */
    private val referenceRangeAdapter = ReferenceRangeAdapter(view.context, SearchType.BIBLE)

    /**
     * Set only after a search returns hits, and reset to null by clearState.
     */
    var resourceId: String? = null
    var query: String? = null
    var resourceVersion: String? = null
    /**
     * Shown again as the subtitle when a failed search is cancelled while no search is active.
     */
    var positionBasedSubtitle:String? = null

    /**
     * Context offset and length of each hit that has both, kept for the milestone request.
     */
    var inlineSearchResults: List<TextRangeDto>? = null

    // Configuration (these are the values the presenter thinks the view should have).
    var contextualizationKinds: List<ContextualizationKind>? = null
    /**
     * Defaults to the first fetched kind. Each change from the view re-runs the current search.
     */
    var contextualizationKind: ContextualizationKind? = null
    /**
     * Kept non-null only for Bible-like resources. For others each search forces it to null.
     */
    var referenceRange: ReferenceRange? = null

    private val mobileApiClient = MobileApiClient()

    /**
     * Needs a query, a resource, at least one kind and a chosen kind. Kinds alone can be set by a
     * search that found nothing, but query and resourceId stay null until one succeeds.
     */
    fun isInlineSearchActive(): Boolean {
        return query != null && resourceId != null && contextualizationKinds != null && contextualizationKinds?.isNotEmpty() == true && contextualizationKind != null
    }

    /**
     * False when no resource is set or the catalog has no type info for it.
     */
    val isReferenceRangeSelectorShown: Boolean
        get() {
            return resourceId?.let { isBibleLike(it) } ?: false
        }

    // Events from view.
    fun onInlineSearchClosed(navArgs: NavigateResourcePanelArguments?) {
        clearInlineSearch(navArgs)
    }

    /**
     * Re-runs with the stored resourceId and query. Before any successful search both are null, so
     * only the new kind is stored.
     */
    fun onContextualizationKindChanged(kind: ContextualizationKind) {
        if (contextualizationKind != kind) {
            contextualizationKind = kind
            startInlineSearch(resourceId, query)
        }
    }

    /**
     * If the new range yields no hits, the handler puts the old range back and shows the error.
     * Exceptions go to the default handler instead, and the new range stays.
     */
    fun onReferenceRangeChanged(newReferenceRange: ReferenceRange?) {
        if (referenceRange != newReferenceRange) {
            val oldReferenceRange = referenceRange
            referenceRange = newReferenceRange

            startInlineSearch(resourceId, query) {
                // Error handler: reset reference range.
                referenceRange = oldReferenceRange

                // Delegate to the regular error response.
                errorResponse()
            }
        }
    }

    /**
     * A null title keeps the current range. A title the adapter cannot resolve replaces it with
     * whatever the lookup returns.
     */
    fun startInlineSearch(searchResourceId: String?, searchQuery: String?, referenceRangeTitle: String?) {
        referenceRangeTitle?.let {
            referenceRange = referenceRangeAdapter.getReferenceRangeByTitle(it)
        }
        startInlineSearch(searchResourceId, searchQuery)
    }

    /**
     * Null id or query, an unopenable resource, or a resource that is not a LogosResource all
     * return silently, before the work indicator is shown.
     */
    private fun startInlineSearch(searchResourceId: String?, searchQuery: String?, noResultsHandler: () -> Unit = { errorResponse() }) {
        if (searchResourceId == null || searchQuery == null)
            return

        val resource = CommonLogosServices.getOpenResourceHelper().openResource(searchResourceId) ?: return
        if (resource !is LogosResource)
            return

        onShowPanelWorkIndicator(true)
        launch(defaultErrorHandler) {
            // Kinds are fetched only when none are stored. A null or empty reply cancels the
            // search, which shows the error notification.
            if (contextualizationKinds == null) {
                val kinds = mobileApiClient.getContextKinds(GetContextKindsRequestDto(if (isBible(searchResourceId)) SearchKind.BIBLE else SearchKind.BASIC, resource.resourceId))?.contextualizationKinds
                if (kinds.isNullOrEmpty()) {
                    cancelInlineSearch()
                    return@launch
                }
                contextualizationKinds = kinds
                contextualizationKind = kinds[0]
            }

            // Reference range is only set for Bible-like resources.
            if (isBibleLike(searchResourceId)) {
                if (referenceRange == null) {
                    // Defaults to the adapter's first entry when a Bible-like resource has no
                    // range chosen yet.
                    referenceRange = referenceRangeAdapter.getItem(0)
                }
            } else {
                referenceRange = null
            }

            // Search Inline
            val inlineSearchRequest = InlineSearchRequestDto(searchQuery, if (isBible(searchResourceId)) SearchKind.BIBLE else SearchKind.BASIC, searchResourceId, resource.version,
                    ReferenceRangeAdapter.getSelectedRangeURL(referenceRange), 0, null, contextualizationKind!!, true)
            // SearchKind is BIBLE only for true Bibles. Bible-like resources still use BASIC but
            // do send a range URL.
            val response = mobileApiClient.inlineSearch(inlineSearchRequest)
            // No hits means the presenter fields keep describing the previous successful search,
            // so that search stays active and can still be closed.
            if (response == null || response.searchHits.isNullOrEmpty()) {
                noResultsHandler.invoke()
                return@launch
            }

            // When the request is successful, record the state of the search
            this@InlineSearchPresenter.resourceId = searchResourceId
            this@InlineSearchPresenter.resourceVersion = resource.version
            this@InlineSearchPresenter.query = searchQuery
            // Storing these only after a success keeps a failed search from overwriting the state
            // of the last good one.
            this@InlineSearchPresenter.inlineSearchResults = getTextRanges(response.searchHits)

            val totalMatchesStr = response.totalHits.toString()
            val contextualizationKindStr = contextualizationKind!!.localizedString
            // Built on the background coroutine. Only the finished strings and arguments are
            // passed to the main-thread block.
            val navArgs = createNavArgsToDisplayInlineSearch(resource, response.searchHits)

            launch(Dispatchers.Main) {
                view.onShowPanelWorkIndicator(false, false)
                view.showInlineSearch(totalMatchesStr, contextualizationKindStr, referenceRange?.displayableTitle, navArgs)
            }
        }
    }

    /**
     * On a String? toString gives the text "null" when no search has succeeded, and the hit list
     * is then null as well.
     */
    fun getMilestoneInRangeRequest() : GetMilestonesInRangeRequestDto
    {
        return GetMilestonesInRangeRequestDto(
                resourceId.toString(),
                resourceVersion.toString(),
                inlineSearchResults,
                Locale.getDefault().language
        )
    }

    fun getReferenceRange(index: Int): ReferenceRange? = referenceRangeAdapter.getItem(index)

    /**
     * Syncs the adapter's selection to the presenter's range before handing it out, so the
     * selector opens on the range the last search used.
     */
    fun getReferenceRangeAdapter(): ReferenceRangeAdapter {
        val adapter = referenceRangeAdapter
        adapter.setSelectedReferenceRange(referenceRange, true)
        return adapter
    }

    /**
     * Resolves each hit's context span into resource positions while holding the per-resource
     * SinaiLock. Hits lacking a context offset or length, or whose positions cannot be created,
     * are dropped. A highlighted match is added only for a kept hit that also has offset, length
     * and termId. The LinkedHashSet drops equal ranges and keeps hit order.
     */
    internal fun createNavArgsToDisplayInlineSearch(resource: LogosResource, inlineMatches : List<SearchHitDto>?): NavigateResourcePanelArguments {
        val resourceId = resource.resourceId
        val inlineMatchAutoCompleteResults :MutableList<InlineSearchMatchVisualFilter.InlineSearchMatchItem> = ArrayList()
        val contextualizedRangeItems: MutableSet<ContextualizedRange> = LinkedHashSet()
        resourceId.let {
            SinaiLock.lock(it).use {
                for (contextualizedRange in inlineMatches!!) {
                    if (contextualizedRange.contextOffset != null && contextualizedRange.contextLength != null) {
                        val contextItemStartPositon = resource.createPositionFromIndexedOffset(contextualizedRange.contextOffset, WorkState.NONE)
                        // The end is the offset plus the length, for example context offset 100
                        // and length 40 end at indexed offset 140.
                        val contextItemEndPositon = resource.createPositionFromIndexedOffset(contextualizedRange.contextOffset + contextualizedRange.contextLength, WorkState.NONE)
                        if (contextItemStartPositon != null && contextItemEndPositon != null) {
                            val range = LogosResourceTextRange(contextItemStartPositon, contextItemEndPositon)
                            val header = StringUtility.emptyIfNull(contextualizedRange.header)
                            val subheader = StringUtility.emptyIfNull(contextualizedRange.subHeader)
                            val richTextLinks = StringUtility.emptyIfNull(contextualizedRange.richTextLinks)
                            val isRightToLeft = contextualizedRange.isRightToLeft ?: false
                            contextualizedRangeItems.add(ContextualizedRange(range, header, subheader, richTextLinks, isRightToLeft))
                            if (contextualizedRange.offset != null && contextualizedRange.length != null && contextualizedRange.termId != null) {
                                val matchPositionStartPositon = resource.createPositionFromIndexedOffset(contextualizedRange.offset, WorkState.NONE)
                                val matchPositionEndPositon = resource.createPositionFromIndexedOffset(contextualizedRange.offset + contextualizedRange.length, WorkState.NONE)
                                val matchPositionRange = LogosResourceTextRange(matchPositionStartPositon, matchPositionEndPositon)
                                val inlineSearchMatchItem = InlineSearchMatchVisualFilter.InlineSearchMatchItem(matchPositionRange, contextualizedRange.termId)
                                inlineMatchAutoCompleteResults.add(inlineSearchMatchItem)
                            }
                        }
                    }
                }
            }
        }
        val contextualizedRangeItemsList = contextualizedRangeItems.toMutableList()
        // Scans kept ranges in hit order, not sorted, for the first one starting at or after the
        // reader's position. With ranges at 50, 120 and 300 and the reader at 100, it picks 120.
        // With the reader at 400, nothing matches and the fallback below applies.
        val currentPosition = view.currentPosition
        var displayPosition : LogosResourceTextRange? = null
        if (currentPosition != null)
        {
            val iterator = contextualizedRangeItemsList.iterator()
            while (iterator.hasNext())
            {
                val contextualizedRange = iterator.next()
                val textRange = contextualizedRange.textRange
                if (textRange.indexedOffset >= currentPosition.indexedOffset) {
                    displayPosition = textRange
                    break
                }
            }
        }

        // Use reading panel navigation arguments, but convert to resource panel navigation arguments.
        val navigationArguments = ReadingPanelNavigationArguments(panelHistoryManager.nextNavigationId, NavigationSource.OTHER, PaneLinkOptions.DO_NOT_LINK, HistoryOptions.INCLUDE_LOCAL_ONLY)
        val navigationRequest = ResourcePanelNavigationRequest()
        navigationRequest.resource = resource
        // Falls back to the first kept range. If no hit had resolvable context offsets there is none,
        // and the request names no place (the panel then stays where it is).
        navigationRequest.position = displayPosition?.start ?: contextualizedRangeItemsList.firstOrNull()?.textRange?.start
        navigationRequest.inlineSearchDisplayData = InlineSearchDisplayData(contextualizedRangeItemsList, true)
        navigationRequest.inlineSearchMatches = inlineMatchAutoCompleteResults
        return ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(navigationArguments, navigationRequest, ResourceLocationRequirement.OPTIONAL, null, view.headerFooterOptions)
    }

    /**
     * Applies the same offset and length filter as the navigation builder but does not resolve
     * positions. This list can therefore hold hits that the displayed ranges left out.
     */
    internal fun getTextRanges(inlineMatches: List<SearchHitDto>) =
            inlineMatches.filter { it.contextOffset != null && it.contextLength != null }.map { TextRangeDto(it.contextOffset, it.contextLength) }

    /**
     * Cancel inline search upon error.
     *
     * Panel history is not cleared, so panel state is retained; the presenter state is reset
     * if no search was set up.
     */
    internal fun cancelInlineSearch() {
        // Everything here runs on the main thread. An active earlier search keeps its state and
        // only gets its query subtitle back. Otherwise, if a resource is still set, the position
        // subtitle is restored and all state is reset.
        launch(Dispatchers.Main) {
            view.onShowPanelWorkIndicator(false, false)
            view.showInlineSearchErrorNotification()

            if (isInlineSearchActive()) {
                // Reset the subtitle to show the query.
                view.setSubtitle(query ?: "")
            }
            // Check if we are still in the panel context object(resourceId not null), reset the presenter state if search wasn't set up
            else if (resourceId != null) {
                view.setSubtitle(positionBasedSubtitle ?: "")
                clearState()
            }
        }
    }

    /**
     * Unlike cancelInlineSearch, this leaves presenter state and subtitle untouched.
     */
    private fun errorResponse() {
        launch(Dispatchers.Main) {
            view.onShowPanelWorkIndicator(false, false)
            view.showInlineSearchErrorNotification()
        }
    }

    /**
     * Clears inline search from the view and resets the presenter state.
     */
    private fun clearInlineSearch(navArgs: NavigateResourcePanelArguments?) {
        // Does nothing, and does not notify the view, unless a search is active.
        if (isInlineSearchActive() && this.resourceId != null) {
            // Hide work indicator on panel, then reset state.
            onShowPanelWorkIndicator(false)

            // This must run before clearState, because building the current-position arguments
            // reads resourceId.
            val clearSearchHistoryNavArgs = navArgs ?: createNavArgsForCurrentPosition()

            // The state is reset before the view is called, so isInlineSearchActive is already
            // false during view.clearInlineSearch.
            clearState()

            view.clearInlineSearch(clearSearchHistoryNavArgs)
        }
    }

    private fun createNavArgsForCurrentPosition(): NavigateResourcePanelArguments {
        // Leaving search links panes on navigation and includes the step in full history, unlike
        // the search display arguments.
        val readingPanelNavigationArgs = ReadingPanelNavigationArguments(panelHistoryManager.nextNavigationId, NavigationSource.OTHER, PaneLinkOptions.LINK_ON_NAVIGATED, HistoryOptions.INCLUDE)
        val navigationRequest = ResourcePanelNavigationRequest()
        navigationRequest.resource = CommonLogosServices.getOpenResourceHelper().openResource(this.resourceId)
        navigationRequest.position = view.currentPosition
        return ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(readingPanelNavigationArgs, navigationRequest, ResourceLocationRequirement.OPTIONAL, null, view.headerFooterOptions)
    }

    /**
     * Clearing the kinds too makes the next search fetch them again for its resource.
     */
    private fun clearState() {
        // Reset the inline search state.
        this.query = null
        this.contextualizationKinds = null
        this.contextualizationKind = null
        this.referenceRange = null
        this.resourceId = null
        this.positionBasedSubtitle = null
        this.inlineSearchResults = null
        this.resourceVersion = null
    }

    /**
     * Reads only the TYPE field. A resource unknown to the catalog counts as not a Bible, which
     * selects SearchKind.BASIC.
     */
    internal fun isBible(resourceId: String): Boolean = (LogosServices.libraryCatalog.getResourceInfo(resourceId, ResourceFieldSet(ResourceField.TYPE))?.let {
        IResourceInfoUtility.isBible(it)
    } ?: false)

    /**
     * Decides whether a reference range is kept and the range selector shown. This check is
     * separate from isBible, which picks the SearchKind.
     */
    internal fun isBibleLike(resourceId: String): Boolean = (LogosServices.libraryCatalog.getResourceInfo(resourceId, ResourceFieldSet(ResourceField.TYPE))?.let {
        IResourceInfoUtility.isBibleLike(it)
    } ?: false)

    /**
     * Posting to the main dispatcher lets this be called from the background search coroutine.
     */
    private fun onShowPanelWorkIndicator(show: Boolean) {
        launch(Dispatchers.Main) {view.onShowPanelWorkIndicator(show, false)}
    }
}
