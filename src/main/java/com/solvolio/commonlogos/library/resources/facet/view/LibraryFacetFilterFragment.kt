/*
 * Shows a dialog where the user picks facet terms to narrow a library listing, then hands the
 * chosen terms back to the fragment that opened it. newInstance packs the query and options into
 * arguments, which onCreate reads. onCreateView copies the parent's current terms, restores
 * collapsed groups and search text from StateSaver, and asks the presenter to load facets. Each
 * tap, chip removal or clear-all edits filterTermsAppliedList, refreshes the clear-all button and
 * reloads facets. The presenter answers through progressBarVisible, loadFacets and
 * resetExpandableList. Closing through the toolbar or by cancelling writes the list back to the
 * parent and dismisses.
 */
package com.solvolio.commonlogos.library.resources.facet.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.google.android.flexbox.FlexboxLayout
import com.solvolio.architecture.LargeDialogFragmentBase
import com.solvolio.architecture.facetfilter.view.ChipView
import com.solvolio.architecture.facetfilter.view.FacetFilterCommon
import com.solvolio.architecture.facetfilter.view.SearchComponent
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.library.resources.facet.model.FacetCategoryTerms
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermList
import com.solvolio.commonlogos.library.resources.facet.presenter.LibraryFacetFilterPresenter
import com.solvolio.commonlogos.library.resources.facet.presenter.StateSaver
import com.solvolio.commonlogos.library.resources.facet.viewinterface.ILibraryFacetFilter
import com.solvolio.commonlogos.library.resources.viewinterface.ILibraryParentFragment
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import java.util.EnumSet

class LibraryFacetFilterFragment : LargeDialogFragmentBase(), ILibraryFacetFilter {
    companion object {
        private const val ARGUMENT_SEARCH_QUERY = "SearchQuery"
        private const val ARGUMENT_RESOURCE_TYPE = "ResourceTypes"
        private const val ARGUMENT_AUDIO = "Audio"
        private const val ARGUMENT_FULL_SCREEN = "FullScreen"
        private const val ARGUMENT_SCREEN_NAME = "ScreenName"

        /**
         * Resource types are stored as strings because the Bundle holds no enum sets. onCreate
         * turns them back with CommonResourceType.getByTypeName.
         */
        @JvmStatic
        fun newInstance(searchQuery: String,
                        resourceTypes: EnumSet<CommonResourceType>,
                        audio: Boolean,
                        fullScreen: Boolean,
                        screenName: String): LibraryFacetFilterFragment {
            val args = Bundle()
            args.putString(ARGUMENT_SEARCH_QUERY, searchQuery)
            args.putStringArrayList(ARGUMENT_RESOURCE_TYPE,
                    ArrayList(resourceTypes.map { it.toString() }))
            args.putBoolean(ARGUMENT_AUDIO, audio)
            args.putBoolean(ARGUMENT_FULL_SCREEN, fullScreen)
            args.putString(ARGUMENT_SCREEN_NAME, screenName)
            val fragment = LibraryFacetFilterFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Built at construction with this fragment as its view, so it outlives each view. Its jobs are
     * cancelled only in onDestroy.
     */
    private val presenter: LibraryFacetFilterPresenter = LibraryFacetFilterPresenter(this)
    private lateinit var searchQuery: String
    private lateinit var libraryFilters: List<CommonResourceType>
    private var audioFilter = false
    /**
     * Set to true by reloadFacets and filterFacets, and cleared only in loadFacets. Until the
     * presenter answers, child taps are ignored.
     */
    private var reloading = false
    private var fullScreen = true
    /**
     * Replaced in onCreateView by a copy of the parent's filters. This empty list only covers the
     * time before that.
     */
    private var filterTermsAppliedList = FacetTermList()
    private lateinit var expandableListAdapter: ExpandableListFilterAdapter
    private lateinit var searchComponent: SearchComponent
    private lateinit var facetFilterCommon: FacetFilterCommon
    private lateinit var chipView: ChipView<FacetTerm>
    private lateinit var screenName: String
    private lateinit var loadingProgress: ProgressBar
    private lateinit var expandableListView: ExpandableListView
    private lateinit var searchBox: ClearableAutoCompleteTextView
    private lateinit var stateSaver: StateSaver
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.filter_facets, container, false)
        facetFilterCommon = FacetFilterCommon(requireContext())
        chipView = ChipView(view.findViewById<FlexboxLayout>(R.id.filters_applied),
                { filterItem: FacetTerm -> onChipRemoved(filterItem) }, context)
        loadingProgress = view.findViewById(R.id.loading_progress)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val resources = resources
        val filterTitle = resources.getString(R.string.notes_filter_toolbar_title)
        facetFilterCommon.setupToolbar(toolbar, filterTitle, { goBackWithNewFilters() },
                { clearAllFilters() })
        searchBox = view.findViewById(R.id.filters_search)
        searchComponent = SearchComponent()
        expandableListAdapter = ExpandableListFilterAdapter(requireContext())

        expandableListView = view.findViewById(R.id.filters_list)
        expandableListView.setAdapter(expandableListAdapter)
        expandableListView.setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
            override fun onChildClick(parent: ExpandableListView, v: View, groupPosition: Int,
                                      childPosition: Int, id: Long): Boolean {
                // Ignoring taps while a load is pending stops a second term being applied against
                // facets that are out of date.
                if (reloading) {
                    return true
                }
                // The "more" row is not a term. It only widens that group in the adapter and
                // changes no filters.
                if (expandableListAdapter.isMorePromptRow(groupPosition, childPosition)) {
                    expandableListAdapter.moreRequested(groupPosition)
                    return true
                }
                val item = expandableListAdapter.getChild(groupPosition, childPosition)
                val term = item.facetTerm
                // addOrReplace updates an existing entry for the term rather than stacking
                // duplicates.
                filterTermsAppliedList.addOrReplace(term)
                updateToolbar()
                reloadFacets()
                // Only terms not hidden by the parent become chips, so a hidden filter stays
                // applied but cannot be removed here.
                chipView.addAllChips(filterTermsToShow)
                return true
            }
        })

        // The target fragment must implement ILibraryParentFragment, or this cast throws
        // ClassCastException.
        val libraryParent = targetFragment as ILibraryParentFragment
        val filterTerms = libraryParent.filters
        filterTermsAppliedList = FacetTermList(filterTerms)
        updateToolbar()
        chipView.addAllChips(filterTermsToShow)

        // Collapsed groups and search text are restored before the first reload, so the request
        // already carries the saved search text.
        expandableListAdapter.setCollapsedGroups(stateSaver.getRestoredCollapsedGroupList())
        searchBox.setText(stateSaver.getRestoredFacetSearchFilter())
        reloadFacets()

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchQuery = requireArguments().getString(ARGUMENT_SEARCH_QUERY, "")
        val typeNameList = requireArguments().getStringArrayList(ARGUMENT_RESOURCE_TYPE)
        libraryFilters = typeNameList?.map { CommonResourceType.getByTypeName(it) } ?: emptyList()
        audioFilter = requireArguments().getBoolean(ARGUMENT_AUDIO, false)
        fullScreen = requireArguments().getBoolean(ARGUMENT_FULL_SCREEN, true)
        screenName = requireArguments().getString(ARGUMENT_SCREEN_NAME, "UnknownScreenName")
        stateSaver = StateSaver(screenName)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Attached after onCreateView has set the restored text. Later edits to the box call
        // filterFacets.
        searchComponent.attach(requireActivity(),
                searchBox) { filterFacets() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Saved while the adapter and search box still exist, so the next view for the same screen
        // name can restore them.
        stateSaver.saveState(expandableListAdapter.collapsedGroups, facetSearchFilter)
        searchComponent.detach()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.cancelJobs()
    }

    override fun progressBarVisible(visible: Boolean) {
        if (visible) {
            loadingProgress.visibility = View.VISIBLE
        } else {
            loadingProgress.visibility = View.GONE
        }
    }

    override fun loadFacets(facets: List<FacetCategoryTerms>?) {
        if (facets != null) {
            // remove categories with no terms
            expandableListAdapter.setItems(facets.filter { x: FacetCategoryTerms -> x.terms.isNotEmpty() })
        }
        // Cleared even when facets is null, so a failed load does not leave taps blocked.
        reloading = false
    }

    override fun resetExpandableList() {
        // reset scroll position
        if (!expandableListAdapter.isEmpty) {
            // Group 0 is only selected when at least one group exists, which scrolls the list back
            // to the top.
            expandableListView.setSelectedGroup(0)
        }
        // Groups the adapter reports as expanded are opened again on the ExpandableListView.
        for (expandedGroupPosition in expandableListAdapter.expandedGroupPositions) {
            expandableListView.expandGroup(expandedGroupPosition)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling still writes back the filters, so changes made before cancelling are kept.
        goBackWithNewFilters()
    }

    private fun reloadFacets() {
        reloading = true
        // Each reload sends the full context: the query, resource types, audio flag, search text
        // and applied terms.
        presenter.loadFilters(FacetContext(
                searchQuery,
                libraryFilters,
                audioFilter,
                facetSearchFilter,
                filterTermsAppliedList))
    }

    private val filterTermsToShow: List<FacetTerm>
        get() {
            val hiddenFilters = (targetFragment as ILibraryParentFragment).getHiddenFilters()
            // Terms are matched by label. If the applied terms are labelled "A" and "B" and the
            // hidden list has "B", only "A" is returned.
            return filterTermsAppliedList.filter{
                filter -> !hiddenFilters.any{
                    hiddenFilter -> hiddenFilter.label == filter.label
                    }
            }
        }

    private val facetSearchFilter: String
        /**
         * Read live from the search box. It is only valid while the view exists.
         */
        private get() = searchBox.text.toString()

    private fun filterFacets() {
        reloading = true
        // Unlike reloadFacets, only the search text is passed, so the presenter filters by that
        // alone.
        presenter.filterFacets(facetSearchFilter)
    }

    private fun updateToolbar() {
        // Checks whether the list has any element at all, which enables clear-all only when
        // something is applied.
        val filtersApplied = filterTermsAppliedList.iterator().hasNext()
        facetFilterCommon.enableClearAll(filtersApplied)
    }

    private fun goBackWithNewFilters() {
        val libraryParent = targetFragment as ILibraryParentFragment
        // The parent receives this fragment's own list instance before the dialog is dismissed.
        libraryParent.setFilters(filterTermsAppliedList)
        dismiss()
    }

    private fun onChipRemoved(filterItem: FacetTerm) {
        // The chip view is not changed here, since the chip was removed in the view that raised
        // this callback.
        filterTermsAppliedList.remove(filterItem)
        updateToolbar()
        reloadFacets()
    }

    private fun clearAllFilters() {
        filterTermsAppliedList.clear()
        updateToolbar()
        // Chips are cleared directly, because no removal callbacks fire for them.
        chipView.clear()
        reloadFacets()
    }
}
