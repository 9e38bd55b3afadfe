/*
 * Builds the which-resources groups for the current filter off the main thread and hands them to
 * the view. It also passes a chosen filter on to whichever receiver is attached.
 */
package com.solvolio.commonlogos.search.whichresources

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.digitallibrary.search.SearchFilterItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WhichResourcesPresenter(private val whichResourcesView: IWhichResources) :
    CoroutineScopeBase() {
    var whichResourcesReceiver: IWhichResourcesReceiver? = null

    fun loadWhichResourcesGroups(currentFilter: SearchFilterItem) {
        launch(defaultErrorHandler) {
            val whichResourcesGroups = WhichResourcesGroupFactory.createWhichResourcesGroups(
                currentFilter, whichResourcesView,
            )

            // The groups are built in the outer coroutine, and only the view update is switched to
            // Dispatchers.Main, where Android views must be touched.
            launch(Dispatchers.Main) {
                whichResourcesView.loadWhichResourceGroups(whichResourcesGroups)
            }
        }
    }

    fun setSearchFilterItem(searchFilterItem: SearchFilterItem) {
        // With no receiver attached, the selection is silently ignored.
        whichResourcesReceiver?.setSearchFilterItem(searchFilterItem)
    }

}
