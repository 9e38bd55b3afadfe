/*
 * Shows a modal screen where the user narrows notes by facet terms, keeping the chosen filters
 * both as chips and in filtersAppliedList. onCreateView reads the arguments, restores filters and
 * collapsed groups from the parent's model, and asks FilterPresenter for facets. The presenter
 * answers through the IFilter overrides progressBarVisible, loadFacets and resetExpandableList.
 * Each change to the filters or the search text calls reloadFilters again. Leaving through the
 * toolbar or the back button passes changed filters and collapsed groups to the parent before
 * closing.
 */
package com.solvolio.notes.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar

import com.lansavio.notesapi.v1.models.NoteFacetFilterDto
import com.lansavio.notesapi.v1.models.NoteFacetResponseDto
import com.google.android.flexbox.FlexboxLayout
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.architecture.facetfilter.view.ChipView
import com.solvolio.architecture.facetfilter.view.FacetFilterCommon
import com.solvolio.architecture.facetfilter.view.SearchComponent
import com.solvolio.commonlogos.R
import com.solvolio.notes.model.FilterItemModel
import com.solvolio.notes.viewinterface.IFilter
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewpresenter.FilterPresenter
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.workspace.WorkspaceAnimationFragment

class FilterFragment : WorkspaceAnimationFragment(), IFilter {

    private lateinit var chipView: ChipView<FilterItemModel>
    private lateinit var expandableListAdapter: ExpandableListFilterAdapter
    private lateinit var expandableListView: ExpandableListView
    private lateinit var searchBox: ClearableAutoCompleteTextView
    private lateinit var searchComponent: SearchComponent
    private lateinit var loadingProgress: ProgressBar
    private lateinit var facetFilterCommon: FacetFilterCommon
    private lateinit var presenter: FilterPresenter

    /**
     * Set by reloadFilters and cleared only when loadFacets gets a non-null list; while it is
     * true, term clicks are ignored.
     */
    private var reloading = false
    private var filtersAppliedList: MutableList<FilterItemModel> = mutableListOf()
    private var searchTerm: String? = null
    private var notebookId: String? = null
    private var trashed = false

    override fun progressBarVisible(visible: Boolean) {
        loadingProgress.visibility = when (visible) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

    override fun loadFacets(facets: MutableList<NoteFacetResponseDto>?) {
        if (facets != null) {
            // Drops facets that have no terms, so a result whose facets have 3, 0 and 2 terms
            // becomes two groups. This changes the list the caller passed in.
            facets.retainAll { facet -> facet.terms.size > 0 }
            expandableListAdapter.setItems(facets)
            reloading = false
        }
    }

    override fun resetExpandableList() {
        // Guarded because an empty list has no group 0 to select.
        if (expandableListAdapter.isEmpty.not()) {
            expandableListView.setSelectedGroup(0)
        }
        expandableListAdapter.expandedGroupPositions.forEach { index ->
            expandableListView.expandGroup(index.toInt())
        }
    }

    private fun reloadFilters() {
        val searchTerm: String = searchBox.text?.toString() ?: ""
        val searchFacetFilters: MutableList<NoteFacetFilterDto> = mutableListOf()
        filtersAppliedList.forEach { filterItem -> searchFacetFilters.add(filterItem.noteFacetFilter) }

        // Set before the request so clicks made before the new facets arrive do not act on stale
        // rows.
        reloading = true
        presenter.loadFilters(this@FilterFragment.searchTerm, searchTerm, notebookId, trashed, searchFacetFilters)
    }

    private fun goToPreviousScreen() {
        if (parentFragment is INotesParentFragment) {
            (parentFragment as INotesParentFragment).closeModal()
        }
    }

    private fun updateToolbar() {
        facetFilterCommon.enableClearAll(filtersAppliedList.isNotEmpty())
    }

    /**
     * Called from the toolbar's back action and from the back button observer. List equality
     * compares elements in order, so [A, B] against [B, A] counts as a change and updates the
     * parent model. The collapsed groups are passed on every time.
     */
    private fun goBackWithNewFilters() {
        // Compare the items in the filtersAppliedList with the ones in the notes model.
        // If they do not match - time to update
        if ((parentFragment as INotesParentFragment).model?.filtersList != filtersAppliedList) {
            (parentFragment as INotesParentFragment).updateModelList(filtersAppliedList)
            (parentFragment as INotesParentFragment).notifyModelListChanged()
        }

        (parentFragment as INotesParentFragment).updateCollapsedGroups(expandableListAdapter.collapsedGroups)
        goToPreviousScreen()
    }

    private fun onChipRemoved(filterItem: FilterItemModel) {
        // Removes the first equal item, refreshes the clear-all toolbar action, and reloads facets
        // for the filters that remain.
        filtersAppliedList.remove(filterItem)
        updateToolbar()
        reloadFilters()
    }

    private fun clearAllFilters() {
        // Empties both the list and the chips, then reloads facets with no filters applied.
        filtersAppliedList.clear()
        updateToolbar()
        chipView.clear()
        reloadFilters()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.filter_facets, container, false)
        facetFilterCommon = FacetFilterCommon(requireContext())
        presenter = FilterPresenter(this)

        // Set up chip view
        val filtersAppliedGroup = view.findViewById<FlexboxLayout>(R.id.filters_applied)
        chipView = ChipView<FilterItemModel>(filtersAppliedGroup, this::onChipRemoved, context)

        loadingProgress = view.findViewById(R.id.loading_progress)
        // Throws if the title argument is missing, so the fragment needs the bundle that
        // newInstance builds.
        val fragmentTitle = requireArguments().getString(FRAGMENT_KEY)!!
        // newInstance leaves out optional keys whose values are null, so these fields keep their
        // null default.
        if (requireArguments().containsKey(SEARCH_KEY)) {
            searchTerm = requireArguments().getString(SEARCH_KEY)
        }
        if (requireArguments().containsKey(NOTEBOOK_KEY)) {
            notebookId = requireArguments().getString(NOTEBOOK_KEY)
        }
        this.trashed = requireArguments().getBoolean(TRASHED_KEY)

        // Set up toolbar
        val toolBar = view.findViewById<Toolbar>(R.id.toolbar)
        facetFilterCommon.setupToolbar(
            toolBar,
            fragmentTitle,
            this@FilterFragment::goBackWithNewFilters,
            this@FilterFragment::clearAllFilters
        )

        // Set up search box
        searchBox = view.findViewById(R.id.filters_search)
        searchComponent = SearchComponent()

        // Set up search results
        expandableListAdapter = ExpandableListFilterAdapter(requireContext())
        expandableListView = view.findViewById(R.id.filters_list)
        expandableListView.setAdapter(expandableListAdapter)
        expandableListView.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            if (reloading) {
                return@setOnChildClickListener true
            }

            // A prompt row from the base adapter is not a term; clicking it asks the adapter for
            // more rows of that group.
            if (expandableListAdapter.isMorePromptRow(groupPosition, childPosition)) {
                expandableListAdapter.moreRequested(groupPosition)
            } else {
                val facetTerm = expandableListAdapter.getChild(groupPosition, childPosition)
                val facetGroup = expandableListAdapter.getGroup(groupPosition)
                // The filter pairs the group's field with the term's value; the term's label is
                // kept separately in FilterItemModel for display.
                val searchFacetFilter = NoteFacetFilterDto.Builder().apply {
                    setField(facetGroup.field)
                    setValue(facetTerm.value)
                }.build()
                val filterItem = FilterItemModel(searchFacetFilter, facetTerm.label)

                filtersAppliedList.add(filterItem)
                updateToolbar()
                reloadFilters()
                // The whole applied list is passed to the chip view, not only the new item.
                chipView.addAllChips(filtersAppliedList)
            }
            true
        }

        // Restore any previous chip selections, etc.
        val model = (parentFragment as INotesParentFragment).model
        // Copies the parent's list, so edits here stay local until goBackWithNewFilters decides to
        // pass them back.
        filtersAppliedList = model?.filtersList?.toMutableList() ?: mutableListOf()
        updateToolbar()
        chipView.addAllChips(filtersAppliedList)
        val collapsedGroups = model?.collapsedGroups ?: emptyList()
        expandableListAdapter.collapsedGroups = collapsedGroups

        // The first facet load runs after the restored filters are in place, so its results
        // already reflect them.
        reloadFilters()

        // Add the back button observer
        val backButtonLifecycleObserver = BackButtonLifecycleObserver(activity) { goBackWithNewFilters() }
        // Ties the back handling to the view lifecycle rather than to the fragment's own
        // lifecycle.
        viewLifecycleOwner.lifecycle.addObserver(backButtonLifecycleObserver)

        return view
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Attached here and detached in onDestroyView, so it spans each view's lifetime; every
        // search change it reports reloads the facets.
        searchComponent.attach(requireActivity(), searchBox) { reloadFilters() }
    }

    override fun onPause() {
        super.onPause()
        val collapsedGroups = expandableListAdapter.collapsedGroups
    }

    override fun onDestroyView() {
        super.onDestroyView()
        searchComponent.detach()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenter jobs are cancelled only when the fragment itself is destroyed, not when only
        // its view is.
        presenter.cancelJobs()
    }

    companion object {
        private const val FRAGMENT_KEY = "FragmentTitle"
        private const val SEARCH_KEY = "SearchTerm"
        private const val NOTEBOOK_KEY = "NotebookId"
        private const val TRASHED_KEY = "Trashed"

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         */

        @JvmStatic
        fun newInstance(fragmentTitle: String, searchTerm: String?, notebookId: String?, trashed: Boolean): FilterFragment {
            val args = Bundle()
            args.putString(FRAGMENT_KEY, fragmentTitle)
            if (searchTerm != null) {
                args.putString(SEARCH_KEY, searchTerm)
            }
            if (notebookId != null) {
                args.putString(NOTEBOOK_KEY, notebookId)
            }
            // The trashed flag is always stored, so the getBoolean call in onCreateView reads the
            // value passed here.
            args.putBoolean(TRASHED_KEY, trashed)
            val fragment = FilterFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
