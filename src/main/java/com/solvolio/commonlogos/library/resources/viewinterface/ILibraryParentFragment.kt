package com.solvolio.commonlogos.library.resources.viewinterface

import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.presenter.LibrarySelectionPresenter
import com.solvolio.commonlogos.library.resources.presenter.ResourceDownloadPresenter
import com.solvolio.commonlogos.library.resources.presenter.ResourcePresenter
import com.solvolio.commonlogos.library.resources.view.DownloadProgressManager
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.ResourceInfo
import java.util.EnumSet

/**
 * Interface implemented by the library's parent fragment, to be used in other views
 * which need the library filters and its parent's presenters.
 */
interface ILibraryParentFragment {

    /**
     * @return the library filters
     */
    val filters: MutableList<FacetTerm>

    fun setFilters(filtersAppliedList: List<FacetTerm>)

    /**
     * @return the library selection presenter
     */
    val selectionPresenter: LibrarySelectionPresenter

    /**
     * @return the library resource presenter
     */
    val resourcePresenter: ResourcePresenter

    /**
     * @return the library download presenter
     */
    val downloadPresenter: ResourceDownloadPresenter

    /**
     * @return the library's download progress manager
     */
    val downloadProgressManager: DownloadProgressManager

    // @return: library's filter text
    val filterText: String

    // @return: library's trait text
    fun getTraitText(): String

    // @return: whether or not library's currently filtering for Audio resources
    fun isAudio(): Boolean

    // called in the child view to update library's row count
    fun updateResourceCount(resourceCount: Int)

    // @return: library's currently selected sort column
    val selectedSortColumnIndex: Int

    // @return: the library's hidden filters
    fun getHiddenFilters(): List<FacetTerm>

    //update library options menu
    fun updateToolbarMenu()

    /**
     * Called when a resource is chosen from a library list; playAudio tells the host whether audio
     * playback of that resource is wanted.
     */
    fun handleResourceSelected(resourceId: String, playAudio: Boolean)

    /**
     * Shows a confirmation that a resource was added to Read Later, using the given text.
     */
    fun showAddedToReadLaterMessage(text: CharSequence)

    /**
     * Creates a search worksheet section for the given resource.
     */
    fun createSearchWorksheetSection(info: IResourceInfo)

    /**
     * Opens the dialog that starts a new reading plan for the given resource.
     */
    fun showNewReadingPlanDialog(info: IResourceInfo)

    // @return whether the user should see a button for downloading the resource
    val showDownloadButton: Boolean

    // @return the set of resource types requested
    fun getRequestedResourceTypes(): EnumSet<CommonResourceType>

    // @return whether for a given resource, the host should display a custom button
    fun shouldShowCustomButton(resourceInfo: ResourceInfo): Boolean

    // handle the custom button clicked
    fun customButtonClicked(resourceInfo: ResourceInfo)

    //show kebab menu with given resourceIds
    fun showKebabMenu(resourceIds: List<String>)
}
