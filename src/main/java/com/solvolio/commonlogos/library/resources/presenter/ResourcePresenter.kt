/*
 * Passes library resource actions to the parent fragment for search and reading plans, and to the
 * ReadingProgressManager singleton for progress resets. It keeps no state apart from the fragment
 * reference.
 */
package com.solvolio.commonlogos.library.resources.presenter

import com.solvolio.commonlogos.library.resources.viewinterface.ILibraryParentFragment
import com.solvolio.commonlogos.readingprogress.ReadingProgressManager
import com.solvolio.digitallibrary.IResourceInfo

class ResourcePresenter(private val libraryParentFragment: ILibraryParentFragment) {

    fun search(resourceInfo: IResourceInfo) {
        libraryParentFragment.createSearchWorksheetSection(resourceInfo)
    }

    fun resetReadingProgress(resourceId: String) {
        val readingProgressManager = ReadingProgressManager.getInstance()
        // The reset is keyed by resource ID alone, with no resource info needed.
        readingProgressManager.resetReadingProgress(resourceId)
    }

    /**
     * Opens the 'New Reading Plan' dialog for the given resource.
     */
    fun startReadingPlan(info: IResourceInfo) {
        libraryParentFragment.showNewReadingPlanDialog(info)
    }
}
