/*
 * Offers search actions for the omnibox input and turns a recognised Bible reference that includes
 * a chapter into a bracketed query. prepare must run before getItems, because it stores the
 * resource in a lateinit field and records whether that resource has cross references, and
 * getItems reads both. getItems returns a header followed by action items. When invoked, each
 * action builds SearchSettings and sends a SearchAppCommand to the presenter, or opens inline
 * search. The reference parser's format info is taken once, for the locale current when the
 * companion is first initialised.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import android.content.Context
import android.util.Log

import com.solvolio.architecture.CoroutineScopeContinuedBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.firebase.OurFirebaseRemoteConfig
import com.solvolio.commonlogos.reading.actionbar.ActionBarPanelKind
import com.solvolio.commonlogos.reading.actionbar.OmniboxActionListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxHeaderListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxPresenter
import com.solvolio.commonlogos.search.whichresources.Constants
import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.datatypes.IBibleDataTypeFormatInfo
import com.solvolio.datatypes.IBibleReference
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.search.SearchFilterItemUtility
import com.solvolio.digitallibrary.search.SearchSettings
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.workspace.model.WorkspaceManager

import kotlin.coroutines.CoroutineContext

/**
 * Provides options to search the library for current input value
 * @param actionBarPanelKind Needed to know if accessing search from [ActionBarPanelKind.RESOURCE] bar
 */
class SearchFactory(
    val presenter: OmniboxPresenter,
    val context: Context,
    coroutineContext: CoroutineContext,
    val actionBarPanelKind: ActionBarPanelKind
) : CoroutineScopeContinuedBase(coroutineContext), IResourceOmniboxItemFactory {
    companion object {
        private const val TAG = "SearchFactory"

        private val bibleDataType = CommonDataTypes.getInstance().bibleDataType
        private val bibleFormatInfo = bibleDataType.getCurrentLocaleFormatInfo() as IBibleDataTypeFormatInfo
        /**
         * Needs at least two characters before one or more digits 1–9, matched anywhere via
         * contains, so "Gen 1" matches while "Gen" alone does not.
         */
        private val REF_WITH_CHAPTER = Regex(".{2,}[1-9]+")
    }

    /**
     * Decides whether a Bible-like resource given a chapter reference gets a cross-reference
     * search item.
     */
    private var containsCrossReferences = false

    /**
     * Reading this before prepare throws UninitializedPropertyAccessException, both in getItems
     * and in the action lambdas.
     */
    private lateinit var resourceInfo: IResourceInfo

    override fun prepare(resourceInfo: IResourceInfo) {
        Log.d(TAG, "search prepare")

        this.resourceInfo = resourceInfo
        containsCrossReferences = IResourceInfoUtility.isContainsCrossReferences(resourceInfo)
    }

    override suspend fun getItems(inputText: String): List<OmniboxListItem> {
        Log.d(TAG, "search getitems start")

        val isBibleLike = IResourceInfoUtility.isBibleLike(resourceInfo)
        val reference = getGenericBibleReference(inputText)
        // Parsing alone is not enough; the raw text must also match REF_WITH_CHAPTER, so a book
        // name that parses without a chapter is still searched as typed.
        val hasChapter = reference != null && inputText.contains(REF_WITH_CHAPTER)
        // With a chapter reference, the query is the reference's data type title and its
        // plain-text rendering wrapped in angle brackets; otherwise the input text is used
        // unchanged.
        val query = if (hasChapter) {
            "<${
                reference?.dataType?.title
            } ${
                reference?.renderCurrentLocalePlainText()
            }>"
        } else {
            inputText
        }

        // The header always comes first, so the list is never empty.
        val resultList = mutableListOf<OmniboxListItem>(
            OmniboxHeaderListItem(getString(R.string.omnibox_search))
        )

        // Inline search is offered only from the RESOURCE panel and only while the remote config
        // flag is on.
        if (
            actionBarPanelKind == ActionBarPanelKind.RESOURCE &&
            OurFirebaseRemoteConfig.isInlineSearchEnabled()
        ) {
            val inlineSearchActionItem = OmniboxActionListItem(
                title = getString(R.string.omnibox_search_inline),
                iconId = R.drawable.ic_menu_search,
                false,
                subtitle = getString(R.string.omnibox_search_filter_resource),
                action = { searchThisResourceInline(query, resourceInfo) }
            )

            resultList.add(inlineSearchActionItem)
        }

        // Non-Bible-like resources, or input without a chapter reference, get a search of this
        // resource, titled as a preferred-Bible search on HOMEPAGE. A Bible-like resource with a
        // chapter reference gets a cross-reference search only if containsCrossReferences, and
        // otherwise no per-resource item. Both run the same searchThisResource with the same
        // query.
        if (!isBibleLike || !hasChapter) {
            val title = when (actionBarPanelKind) {
                ActionBarPanelKind.HOMEPAGE -> R.string.omnibox_search_preferred_bible
                else -> R.string.omnibox_search_this_resource
            }
            resultList += OmniboxActionListItem(
                title = getString(title),
                iconId = R.drawable.ic_menu_search,
                false,
                subtitle = getString(R.string.omnibox_search_open_search_tool),
                action = { searchThisResource(query, resourceInfo) }
            )
        } else if (containsCrossReferences) {
            resultList += OmniboxActionListItem(
                title = getString(R.string.omnibox_search_for_cross_references),
                iconId = R.drawable.ic_menu_search,
                false,
                subtitle = getString(R.string.omnibox_search_open_search_tool),
                action = { searchThisResource(query, resourceInfo) }
            )
        }

        // These two items are added in every case, so the result has at least three entries:
        // header, entire library and open resources.
        resultList += OmniboxActionListItem(
            title = getString(R.string.omnibox_search_entire_library),
            iconId = R.drawable.ic_menu_search,
            false,
            subtitle = getString(R.string.omnibox_search_open_search_tool),
            action = { searchEntireLibrary(query) }
        )

        resultList += OmniboxActionListItem(
            title = getString(R.string.omnibox_search_all_open_resources),
            iconId = R.drawable.ic_menu_search,
            false,
            subtitle = getString(R.string.omnibox_search_open_search_tool),
            action = { searchOpenResources(query) }
        )
        Log.d(TAG, "search getitems end")

        return resultList
    }

    private fun searchThisResource(searchText: String, resourceInfo: IResourceInfo) {
        // The search type uses isBible, not the isBibleLike check used in getItems, so a
        // Bible-like resource that is not a Bible searches as BASIC.
        val searchType = when (IResourceInfoUtility.isBible(resourceInfo)) {
            true -> SearchType.BIBLE
            false -> SearchType.BASIC
        }
        // Restricts the search to this single resource by its id.
        val searchFilterItem = SearchFilterItemUtility.createFromResourceId(resourceInfo.resourceId)
        val searchSettings = SearchSettings().apply {
            this.searchQuery = searchText
            this.searchType = searchType
            this.searchFilter = searchFilterItem
        }
        presenter.showSearch(SearchAppCommand(searchSettings))
    }

    private fun searchThisResourceInline(searchText: String, resourceInfo: IResourceInfo) {
        // Sends the tracking event before handing the query and resource to the presenter.
        TrackerUtility.sendEvent("Reading Action", "Inline Search")

        presenter.showSearchInline(searchText, resourceInfo)
    }

    private fun searchEntireLibrary(searchText: String) {
        val filterItem = Constants.ALL_RESOURCES_FILTER

        val searchSettings = SearchSettings().apply {
            this.searchQuery = searchText
            this.searchType = SearchType.BASIC
            this.searchFilter = filterItem
        }

        presenter.showSearch(SearchAppCommand(searchSettings))
    }

    private fun searchOpenResources(searchText: String) {
        // The open resource ids are read when the action runs, not when the items were built, so
        // resources opened in between are included.
        val filterItem = SearchFilterItemUtility.createForResourceList(
            WorkspaceManager.getOpenResourceIds(),
            R.string.search_all_open_resources
        )

        val searchSettings = SearchSettings().apply {
            this.searchQuery = searchText
            this.searchType = SearchType.BASIC
            this.searchFilter = filterItem
        }

        presenter.showSearch(SearchAppCommand(searchSettings))
    }

    /**
     * Casting to a nullable type passes a null parse result through as null, which getItems treats
     * as "no reference".
     */
    private fun getGenericBibleReference(text: String): IBibleReference? =
        bibleFormatInfo.parseReference(text) as IBibleReference?

    override fun clear() {
        // No caching done
    }
}
