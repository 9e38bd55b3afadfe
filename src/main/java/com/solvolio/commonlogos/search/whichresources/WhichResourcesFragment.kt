/*
 * Presents a dialog for choosing which resources a search covers, starting from a search filter
 * passed in serialized form through the fragment arguments. onCreateView restores that filter,
 * builds the adapter around it and asks the presenter to load groups. The presenter answers
 * through loadWhichResourceGroups, which fills the adapter, restores expansion and hides the
 * spinner. Adapter taps, toolbar navigation, cancel and the LibraryFragment picker all end in
 * goBackWith, which hands the presenter a filter item and dismisses.
 */
package com.solvolio.commonlogos.search.whichresources

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import com.solvolio.architecture.LargeDialogFragmentBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.library.resources.view.LibraryFragment
import com.solvolio.commonlogos.library.resources.viewinterface.IResourceSelectedListener
import com.solvolio.digitallibrary.search.SearchFilterItem
import com.solvolio.digitallibrary.search.SearchFilterItemUtility
import com.solvolio.utility.android.LengthUtility

class WhichResourcesFragment : LargeDialogFragmentBase(), IWhichResources, IResourceSelectedListener {
    private lateinit var expandableListView: ExpandableListView
    private var loadingProgress: ProgressBar? = null

    private lateinit var expandableListAdapter: WhichResourcesExpandableListAdapter

    /**
     * Built with the fragment itself, so it already exists when onCreateView asks it to load
     * groups.
     */
    val presenter: WhichResourcesPresenter = WhichResourcesPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // requireArguments throws if the fragment was not created with arguments, as newInstance
        // does.
        val searchFilterItem = SearchFilterItem.restoreFromString(requireArguments().getString(SEARCH_FILTER_KEY))
        val selectedWhichResource = WhichResourcesSearchFilterItem(searchFilterItem)

        val view = inflater.inflate(R.layout.search_which_resources, container, false)

        loadingProgress = view.findViewById(R.id.loading_progress)
        // Stays visible until loadWhichResourceGroups hides it once the groups arrive.
        progressBarVisible(true)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)

        // The adapter's callback sends a tapped item straight to goBackWith.
        expandableListAdapter = WhichResourcesExpandableListAdapter(requireContext(), selectedWhichResource,
                { newSelection -> goBackWith(newSelection) })

        expandableListView = view.findViewById(R.id.expandable_list)
        expandableListView.setAdapter(expandableListAdapter)

        // Ask the presenter to load the groups for the selected filter
        presenter.loadWhichResourcesGroups(selectedWhichResource.searchFilterItem)

        return view
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        // Cancelling commits the adapter's current selection instead of discarding it.
        goBackWithCurrentAdapterSelection()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any presenter work still pending once the fragment is destroyed.
        presenter.cancelJobs()
    }

    override fun loadWhichResourceGroups(groups: List<WhichResourcesGroup>) {
        expandableListAdapter.setItems(groups)

        // Must follow setItems, because expansion is read from the adapter's new data.
        resetExpandableList()

        progressBarVisible(false)
    }

    override fun showResourceSelectionDialog() {
        // Create a new instance of the LibraryFragment that selects the resource
        val libraryFragment = LibraryFragment.newLibraryInstance(true, true)
        // The picked resource comes back through resourceSelected because this fragment registers
        // itself as the listener.
        libraryFragment.setResourceSelectedListener(this)
        libraryFragment.show(parentFragmentManager, "SearchResourcePicker")
    }

    override fun resourceSelected(resourceId: String) {
        // Turns the chosen resource id into a filter item, which then exits like any other
        // selection.
        val searchFilterItem = SearchFilterItemUtility.createFromResourceId(resourceId)
        val whichResourcesListItem = WhichResourcesSearchFilterItem(searchFilterItem)
        goBackWith(whichResourcesListItem)
    }

    private fun progressBarVisible(visible: Boolean) {
        // Safe-call because the field is nullable.
        loadingProgress?.isVisible = visible
    }

    private fun resetExpandableList() {
        // Select the first group, then re-expand the groups the adapter reports as expanded
        if (!expandableListAdapter.isEmpty) {
            expandableListView.setSelectedGroup(0)
        }

        for (expandedIndex in expandableListAdapter.expandedGroupPositions) {
            expandableListView.expandGroup(expandedIndex)
        }
    }

    private fun setupToolbar(toolbar: Toolbar) {
        toolbar.title = resources.getString(R.string.search)

        // Only the right padding changes, to 17dp converted to pixels. The other sides are kept.
        toolbar.setPadding(toolbar.paddingLeft, toolbar.paddingTop, LengthUtility.scaleDipToPx(17), toolbar.paddingBottom)

        toolbar.setNavigationOnClickListener {
            goBackWithCurrentAdapterSelection()
        }
    }

    private fun goBackWithCurrentAdapterSelection() {
        goBackWith(expandableListAdapter.selectedWhichResource)
    }

    /**
     * A null item or any other subtype does nothing, so the dialog stays open and the presenter is
     * not updated.
     */
    private fun goBackWith(whichResourcesListItem: WhichResourcesListItem?) {
        if (whichResourcesListItem is WhichResourcesSearchFilterItem) {
            // Update the search filter item in the presenter
            presenter.setSearchFilterItem(whichResourcesListItem.searchFilterItem)

            dismiss()
        }
    }

    companion object {
        private const val SEARCH_FILTER_KEY = "SEARCH_FILTER_KEY"

        @JvmStatic
        fun newInstance(selectedSearchFilter: SearchFilterItem): WhichResourcesFragment {
            val args = Bundle()
            // Serialized so it fits in the Bundle. onCreateView reverses this with
            // restoreFromString.
            val searchFilterItemString = selectedSearchFilter.saveToString()
            args.putString(SEARCH_FILTER_KEY, searchFilterItemString)

            val fragment = WhichResourcesFragment()
            fragment.arguments = args
            fragment.setRetainInstance(false)
            return fragment
        }
    }
}
