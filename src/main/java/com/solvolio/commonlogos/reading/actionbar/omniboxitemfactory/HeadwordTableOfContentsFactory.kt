/*
 * Supplies omnibox entries for table-of-contents headwords in the current resource that begin with
 * the typed text. prepare has to run first, because it stores the resource that navigation later
 * uses. For local resources, prepare also opens the resource to get its milestone index. getItems
 * queries that index for up to three headwords and wraps each one in an action that navigates to
 * that headword's offset. The section header is added through prependIfNotEmpty.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import android.content.Context
import android.util.Log
import com.solvolio.architecture.CoroutineScopeContinuedBase
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.app.prependIfNotEmpty
import com.solvolio.commonlogos.reading.actionbar.IOmniboxView
import com.solvolio.commonlogos.reading.actionbar.OmniboxActionListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxHeaderListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxPresenter
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ResourceMilestoneIndex
import kotlin.coroutines.CoroutineContext

/**
 * Offers table-of-contents headwords of a local resource that start with the omnibox input.
 */
class HeadwordTableOfContentsFactory(
    val view: IOmniboxView,
    val presenter: OmniboxPresenter,
    val context: Context,
    coroutineContext: CoroutineContext
) : CoroutineScopeContinuedBase(coroutineContext), IResourceOmniboxItemFactory {

    companion object {
        private const val TAG = "HeadwordTOCFactory"
    }

    /**
     * Read by navigateToOffset when an item is tapped, so it must be set by prepare before any
     * item action runs.
     */
    private lateinit var resourceInfo: IResourceInfo

    /**
     * Assigned only for local resources, and stays null if opening the resource fails; getItems
     * then has no headwords to offer.
     */
    private var localMilestoneIndex: ResourceMilestoneIndex? = null

    override fun prepare(resourceInfo: IResourceInfo) {
        Log.d(TAG, "Headword prepare")
        this.resourceInfo = resourceInfo

        if (IResourceInfoUtility.isLocal(resourceInfo)) {
            localMilestoneIndex = getLocalMilestoneIndex(resourceInfo.resourceId)
        }
    }

    override suspend fun getItems(inputText: String): List<OmniboxListItem> {

        Log.d(TAG, "Headword getitems start ${if (localMilestoneIndex == null) " NO index" else "Local index found"}" )
        val actionItems = localMilestoneIndex?.let {

            // Input "Abr" becomes the prefix pattern "Abr%", capped at three matches.
            val canonicalHeadwords = it.getHeadwordOffsetsMatching(
                    "$inputText%",
                    null,
                    3
            )
            canonicalHeadwords.map {
                    OmniboxActionListItem(
                            title = it.headword,
                            action = { navigateToOffset(it.indexedOffset) }
                    )
            }
        } ?: emptyList()

        Log.d(TAG, "Headword getitems end")
        return actionItems.prependIfNotEmpty(OmniboxHeaderListItem(getString(R.string.omnibox_table_of_contents)))
    }

    private fun navigateToOffset(indexedOffset: Int) {
        presenter.navigateTo(resourceInfo.resourceId, null, indexedOffset)
    }

    private fun getLocalMilestoneIndex(resourceId: String): ResourceMilestoneIndex? {
        val resource = LogosServices.getOpenResourceHelper().openResource(resourceId, true)
        return resource?.localMilestoneIndex
    }

    /**
     * Holds no per-query state, so there is nothing to reset.
     */
    override fun clear() {
    }
}
