/*
 * Shows the library list filtered to resources the user tagged for reading later, on top of the
 * shared LibraryFragmentBase behaviour. A hidden SQL facet limits the list, and the resource count
 * from the base decides when an empty-state panel replaces the list's controls. Resources that can
 * have a reading plan get a custom button, and creating the plan removes the resource from read
 * later.
 */
package com.solvolio.commonlogos.library.readlater

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.app.EmptyStateViewManager
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.FacetCategoryType
import com.solvolio.commonlogos.library.resources.view.LibraryFragmentBase
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.ReadLaterHelper
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.IWorkspaceModalFragment
import com.solvolio.workspace.LibraryScreen

class ReadLaterFragment : LibraryFragmentBase(), IWorkspaceModalFragment {

    /**
     * These controls are hidden while the empty state shows and shown again when it does not.
     */
    private val mainControlsViewIds = listOf<Int>(
        R.id.resource_count,
        R.id.resources_count_title,
        R.id.library_list_filter,
        R.id.facet_filter,
        R.id.sort_image
    )

    private lateinit var emptyStateViewManager: EmptyStateViewManager

    override val allowSelecting: Boolean = false

    override val useTrailingTitleFormat: Boolean = true

    override val isShowShoppingCart: Boolean = false

    override val showDownloadButton: Boolean = false

    override fun getScreenName(): String = "ReadLaterFragment"

    init {
        // Ensures arguments is non-null from construction on.
        arguments = Bundle()
    }

    override fun getScreenTitle(isConnected: Boolean): String {
        // The double-bang throws if the product configuration has no READ_LATER entry or that
        // entry has no title.
        return CommonLogosServices.getProductConfiguration()
            .getAppFeatureInfoMap()
            .get(AppFeature.READ_LATER)?.title!!
    }

    override fun searchHint(): String {
        return getString(R.string.read_later_search_hint)
    }

    override fun getHiddenFilters(): List<FacetTerm> {
        // Matches any resource whose UserTags text contains the read-later name anywhere, so a tag
        // name of "X" gives the pattern '%X%'.
        val search = "(UserTags LIKE '%${ReadLaterHelper.readLaterName}%')"
        return listOf(
            FacetTerm(FacetCategoryType.READ_LATER, "readLater", "Read Later", SqlStatement(null, search))
        )
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        this.toolbar = toolbar
    }

    override fun shouldShowCustomButton(resourceInfo: ResourceInfo): Boolean {
        return ReadingPlanManager.canCreateReadingPlanFor(resourceInfo.getType())
    }

    override fun customButtonClicked(resourceInfo: ResourceInfo) {
        TrackerUtility.sendEvent("Read Later", "Start Plan")
        // The tracking event is sent before the plan starts.
        startReadingPlan(resourceInfo.getResourceId());
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Relies on toolbar having been assigned through initializeToolbar before this point.
        val v = toolbar
        v.title = getScreenTitle()
        v.setNavigationOnClickListener {
            val navigator = ScreenNavigator.get(v.context)
            navigator?.goBack()
        }

        v.setOnMenuItemClickListener { item: MenuItem -> optionsItemSelected(item) }

        // Tapping the empty state's start action sends the user back to the library tab.
        emptyStateViewManager = EmptyStateViewManager(
            view,
            R.attr.readLaterEmptyStateImage, R.string.read_later_empty_state_title,
            R.string.read_later_empty_state_description, R.string.read_later_empty_state_start,
            View.OnClickListener { showLibraryBooksScreen() })
    }

    override fun updateResourceCount(resourceCount: Int) {
        super.updateResourceCount(resourceCount)
        // The empty state shows only when no resources match and no search text or user filter
        // applies, so a count of 0 with search text "abc" keeps the normal controls visible.
        showEmptyStateScreen(resourceCount == 0 && filterText.isEmpty() && !isUserFilters)
    }

    private fun showEmptyStateScreen(showEmptyState: Boolean) {
        val mainControls = getView()
        if (mainControls != null) {
            // Runs on the view's message queue, so the change happens on the UI thread after
            // pending work; the view is looked up again inside because it may be gone by then.
            mainControls.post {

                for (viewId in mainControlsViewIds) {
                    getView()?.findViewById<View>(viewId)?.isVisible = !showEmptyState
                }

                emptyStateViewManager.show(showEmptyState)
            }
        }
    }

    private fun showLibraryBooksScreen() {
        // Throws if no navigator is found for the context.
        val navigator = ScreenNavigator.get(context)!!
        navigator.goBackWithResult(LibraryScreen.Tab.LIBRARY)
    }

    override fun readingPlanCreated(
        readingPlanId: String,
        readingPlanTitle: String,
        resourceId: String
    ) {
        // The resource leaves read later before the base class handles the new plan.
        ReadLaterHelper.removeFromReadLater(resourceId)
        super.readingPlanCreated(readingPlanId, readingPlanTitle, resourceId)
    }

    override fun createSearchWorksheetSection(info: IResourceInfo) {
        val navigator = ScreenNavigator.get(context)
        // Leaves this modal screen first, then the base builds the worksheet section.
        navigator!!.goBack()
        super.createSearchWorksheetSection(info)
    }
}
