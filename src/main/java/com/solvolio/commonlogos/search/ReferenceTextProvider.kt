/*
 * Supplies at most one search result: the text of a Bible reference, looked up in the user's
 * preferred Bible. Assigning a non-null reference starts a background lookup through
 * getSearchResultData. The result is then published on the main thread and dataReadyListener is
 * told. state, size and get read the shared fields searchResultData, lookedUp and showReference. A
 * lookup counter discards results from lookups that a newer assignment has superseded.
 */
package com.solvolio.commonlogos.search

import android.text.TextUtils
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.KeyLinkManager
import com.solvolio.digitallibrary.KeyLinkRequest
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.search.ISearchResultsProvider
import com.solvolio.digitallibrary.search.SearchResultData
import com.solvolio.digitallibrary.search.SearchResultsProvider
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReferenceTextProvider : CoroutineScopeBase(), ISearchResultsProvider {
    var dataReadyListener: SearchResultsProvider.OnSearchNextListener? = null

    var reference: IDataTypeReference? = null
        set(value) {
            field = value
            value?.let {
                // Each assignment takes a new sequence number. For example, setting A then B
                // starts lookups 1 and 2, and lookup 1's result is dropped because lookupCount is
                // already 2 when it arrives.
                val lookup = ++lookupCount
                // Clearing the old result makes state report SEARCHING and size 0 until the new
                // lookup publishes.
                searchResultData = null
                lookedUp = false
                // The lookup runs in a coroutine launched in this scope with defaultErrorHandler,
                // not inside the setter.
                launch(defaultErrorHandler) {
                    val data = getSearchResultData()

                    // publish the result and notify the listener on the main thread, unless a newer lookup started
                    launch(Dispatchers.Main) {
                        if (lookup != lookupCount) return@launch
                        searchResultData = data
                        lookedUp = true
                        dataReadyListener?.onSearchNextCompleted()
                    }
                }
            }
        }

    @JvmField
    internal var searchResultData: SearchResultData? = null

    /**
     * Set when a lookup finishes, even with a null result, so state can tell "nothing found" from
     * "still searching".
     */
    private var lookedUp = false

    private var lookupCount = 0

    /**
     * When false, state is NO_SEARCH and size is 0 whatever the lookup produced.
     */
    @JvmField
    var showReference: Boolean = false

    /**
     * Falls back to a generic string resource until a lookup has produced a result.
     */
    val bibleVersionName: String
        get() = searchResultData?.resourceTitle ?: getString(R.string.search_your_bible)

    /**
     * SEARCHING until the lookup ends; a lookup that finds nothing is FINISHED with no result.
     */
    override val state: ISearchResultsProvider.SearchProviderState
        get() = when {
            !showReference -> ISearchResultsProvider.SearchProviderState.NO_SEARCH
            searchResultData != null || lookedUp -> ISearchResultsProvider.SearchProviderState.FINISHED
            else -> ISearchResultsProvider.SearchProviderState.SEARCHING
        }

    /**
     * Gives 1 only when the reference is shown and a result exists; a finished lookup that found
     * nothing gives 0.
     */
    override fun size(): Int = if (showReference && searchResultData != null) 1 else 0

    /**
     * index is ignored; callers must check size first, since a missing result throws.
     */
    override operator fun get(index: Int): SearchResultData =
        searchResultData ?: throw IllegalArgumentException("Failed to look up reference")

    /**
     * Opens the preferred Bible, key-links the reference into it and builds a result whose preview
     * is the referenced passage as plain text. Returns null if the Bible can't be opened or the
     * key link yields no text range.
     */
    internal fun getSearchResultData(): SearchResultData? {
        val keyLinkManager = ReferenceTextProvider.keyLinkManager
        val bibleId = keyLinkManager.preferredBibleResourceId
        val bible = LogosServices.getOpenResourceHelper().openResource(bibleId) ?: return null
        val keyLinkResult = keyLinkManager.keyLink(KeyLinkRequest(reference, bible, false, true))
        val selectedTextRange = keyLinkResult?.textRange ?: return null

        val refereceString = selectedTextRange.resource.loadReferencePreviewPlainText(reference, selectedTextRange, WorkState.NONE)
        // The passage text is HTML-encoded before being placed in the Text attribute, so quotes
        // and angle brackets can't break the markup.
        val referenceText = "<Run Text=\"${refereceString?.let(TextUtils::htmlEncode)}\" />"
        val subTitle = reference?.renderCurrentLocalePlainText()
        val resourceTitles = getResourceTitles(bible.resourceId)
        val title = resourceTitles.first
        val abbreviatedTitle = resourceTitles.second

        return SearchResultData().apply {
            resourceId = bibleId
            resourceTitle = title
            resourceAbbreviatedTitle = abbreviatedTitle
            // The result's title is the reference rendered for the current locale, while
            // resourceTitle holds the Bible's name that bibleVersionName reads.
            this.title = subTitle
            startPosition = selectedTextRange.start
            preview = referenceText
        }
    }

    /**
     * Requests both standard and custom title fields, so getBestTitle and getBestAbbreviatedTitle
     * have all of them to choose from.
     */
    private fun getResourceTitles(resourceId: String): Pair<String?, String?> {
        val libraryCatalog = LogosServices.getLibraryCatalog()
        val resourceInfo = libraryCatalog.getResourceInfo(
            resourceId,
            ResourceFieldSet(
                ResourceField.TITLE,
                ResourceField.ABBREVIATED_TITLE,
                ResourceField.CUSTOM_TITLE,
                ResourceField.CUSTOM_ABBREVIATED_TITLE
            )
        )

        val title = IResourceInfoUtility.getBestTitle(resourceInfo)
        val abbreviatedTitle = IResourceInfoUtility.getBestAbbreviatedTitle(resourceInfo)

        return Pair(title, abbreviatedTitle)
    }

    companion object {
        /**
         * Created once, when the companion is first used, from the application context.
         */
        val keyLinkManager: KeyLinkManager = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
    }
}
