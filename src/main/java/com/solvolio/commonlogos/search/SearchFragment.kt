/*
 * Runs searches started from typed text, a saved search, an incoming request or stored worksheet
 * settings. All of them pass through runSearch, which settles the panel's type, filter and range,
 * saves the term and the section settings, then starts the main provider and, when allowed, the
 * Factbook top-3 provider. Each provider reports its pages to onSearchNextCompleted, which may
 * start a fuzzy search and then refreshes and expands the result groups. searchType, searchFilter
 * and referenceRange are the state every search reads. The range adapter is rebuilt whenever the
 * type may change, because the ranges offered depend on it.
 */
package com.solvolio.commonlogos.search

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.Spinner
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.resourcedisplay.IRequestHandler
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.search.referencerange.ReferenceRangeAdapter
import com.solvolio.commonlogos.search.searchtype.SearchTypeFragment
import com.solvolio.commonlogos.search.whichresources.Constants
import com.solvolio.commonlogos.search.whichresources.IWhichResourcesReceiver
import com.solvolio.commonlogos.search.whichresources.WhichResourcesFragment
import com.solvolio.digitallibrary.LicenseManager
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.digitallibrary.search.ISearchResultsProvider
import com.solvolio.digitallibrary.search.SearchFilterItem
import com.solvolio.digitallibrary.search.SearchFilterItemUtility
import com.solvolio.digitallibrary.search.SearchResultData
import com.solvolio.digitallibrary.search.SearchResultsProvider
import com.solvolio.digitallibrary.search.SearchSettings
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.navigation.SearchAppCommand

/**
 * The search panel of a "Search" worksheet section: a query box, the search type and "which
 * resources" pickers, a reference range for Bible searches, and the results (Factbook top 3, fuzzy
 * or reference text first, then the main results). With no query it lists the saved searches.
 */
class SearchFragment : Fragment(), IRequestHandler, IWhichResourcesReceiver,
    SearchResultAdapter.OnSearchMoreListener, SearchResultsProvider.OnSearchNextListener {

    /**
     * Each of the three providers feeds one group of the result adapter, and all three are closed
     * in onDestroy.
     */
    private val searchResultsProvider = SearchResultsProvider(SearchResultsProvider.SearchResultType.NORMAL)
    private val searchResultsProviderFuzzy = SearchResultsProvider(SearchResultsProvider.SearchResultType.FUZZY)
    private val searchResultsProviderFactbookTop3 = SearchResultsProvider(SearchResultsProvider.SearchResultType.FACTBOOK_TOP_3)
    /**
     * Supplies the text of a reference when the query itself parses as one.
     */
    private val referenceTextProvider = ReferenceTextProvider()
    private val referenceUtility by lazy { ReferenceUtility() }

    /**
     * The view fields stay null until onCreateView, and every use goes through ?., so calls made
     * before then leave them untouched.
     */
    private var queryText: EditText? = null
    private var typeButton: Button? = null
    private var filterButton: Button? = null
    private var rangeSpinner: Spinner? = null
    private var resultsList: ExpandableListView? = null
    private var savedSearchesList: ExpandableListView? = null
    private var resultAdapter: SearchResultAdapter? = null
    private var rangeAdapter: ReferenceRangeAdapter? = null

    /**
     * The panel's current choices: every search reads them, updateButtons shows the first two, and
     * runSearch overwrites them from incoming settings.
     */
    private var searchType: SearchType = SearchType.BASIC
    private var searchFilter: SearchFilterItem = Constants.DEFAULT_RESOURCE_FILTER
    /**
     * This is set from the range adapter even for non-Bible types, but search sends it only with
     * BIBLE.
     */
    private var referenceRange: ReferenceRange? = null
    /**
     * These hold requests that arrived before the view existed; only the latest of each kind is
     * kept.
     */
    private var pendingRequest: SearchFeatureArguments? = null
    private var pendingSettings: SearchSettings? = null

    /**
     * Null when the fragment wasn't made by newInstance; then nothing is written back to a
     * worksheet section.
     */
    val worksheetSectionId: String?
        get() = arguments?.getString(WORKSHEET_SECTION_ID_KEY)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.search_panel, container, false)
        queryText = view.findViewById(R.id.search_query)
        typeButton = view.findViewById(R.id.search_type_button)
        filterButton = view.findViewById(R.id.search_which_resources_button)
        rangeSpinner = view.findViewById(R.id.search_reference_range)
        resultsList = view.findViewById(R.id.search_results)
        savedSearchesList = view.findViewById(R.id.saved_searches)

        // Catches both the IME search action and a hardware Enter press. Only key down counts, so
        // one press runs one search, and the event is null for plain IME actions.
        queryText?.setOnEditorActionListener { _, actionId, event ->
            val isEnter = event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
            if (actionId == EditorInfo.IME_ACTION_SEARCH || isEnter) {
                search(queryText?.text?.toString().orEmpty())
                true
            } else {
                false
            }
        }
        view.findViewById<View>(R.id.search_button).setOnClickListener { search(queryText?.text?.toString().orEmpty()) }
        typeButton?.setOnClickListener { showSearchTypePicker() }
        filterButton?.setOnClickListener { showWhichResourcesPicker() }

        val activity = requireActivity()
        resultAdapter = SearchResultAdapter(activity, searchResultsProviderFactbookTop3, searchResultsProviderFuzzy,
            searchResultsProvider, referenceTextProvider).also {
            it.setSearchMoreListener(this)
            resultsList?.setAdapter(it)
        }
        // Returning true marks the click as handled.
        resultsList?.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            resultAdapter?.getChild(groupPosition, childPosition)?.let { openResult(it) }
            true
        }
        // Every provider reports its finished pages to onSearchNextCompleted, which redraws the
        // list.
        listOf(searchResultsProvider, searchResultsProviderFuzzy, searchResultsProviderFactbookTop3).forEach {
            it.setOnSearchNextListener(this)
        }
        referenceTextProvider.dataReadyListener = this

        // The saved type is set before updateRangeAdapter because the ranges offered depend on it.
        // A saved title that isn't offered for that type falls back to the entire Bible.
        savedSearchesList?.setOnChildClickListener { list, _, _, childPosition, _ ->
            val term = (list.expandableListAdapter as SavedSearchesAdapter).getSearchItem(childPosition)
            searchType = term.searchType
            searchFilter = term.searchFilter
            updateRangeAdapter(term.searchRangeTitle)
            queryText?.setText(term.searchText)
            search(term.searchText)
            true
        }
        rangeSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                referenceRange = rangeAdapter?.getItem(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // No title selects the first range, the entire Bible.
        updateRangeAdapter(null)
        updateButtons()
        // The panel starts on the saved searches list, with the results list hidden.
        showSavedSearches()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A stored request is replayed before stored settings. Both are cleared so a later view
        // doesn't run them again.
        pendingRequest?.let { makePendingRequest(it) }
        pendingSettings?.let { runSearch(it) }
        pendingRequest = null
        pendingSettings = null
    }

    /**
     * Providers and reference jobs are tied to the fragment's life, not the view's.
     */
    override fun onDestroy() {
        super.onDestroy()
        searchResultsProvider.close()
        searchResultsProviderFuzzy.close()
        searchResultsProviderFactbookTop3.close()
        referenceTextProvider.cancelJobs()
    }

    /**
     * Fills the panel from a request and searches. Before the view exists the request waits.
     */
    fun makePendingRequest(arguments: SearchFeatureArguments) {
        // Before the view exists the request is only stored, and a second early request replaces
        // the first.
        if (view == null) {
            pendingRequest = arguments
            return
        }
        // An explicit type wins. Otherwise the type resets to BASIC unless the request keeps
        // earlier values.
        arguments.searchType?.let { searchType = it } ?: run {
            if (!arguments.isUsePreviousButtonValues) searchType = SearchType.BASIC
        }
        // A serialized filter is tried first, then one built from the resource id.
        val filter = SearchFilterItem.restoreFromString(arguments.filterSerialized)
            ?: arguments.resourceId?.let { SearchFilterItemUtility.createFromResourceId(it) }
        if (filter != null) {
            searchFilter = filter
            // The filter's own type applies only when the request named none. For example, a
            // resource-id request with no type takes the filter's type, or keeps the current type
            // if the filter has none.
            if (arguments.searchType == null) searchType = filter.searchType ?: searchType
        } else if (!arguments.isUsePreviousButtonValues) {
            searchFilter = Constants.DEFAULT_RESOURCE_FILTER
        }
        val reference = arguments.reference
        // A reference request forces a Bible search for the reference's text in angle brackets,
        // such as <John 3:16> when the reference renders as John 3:16.
        val query = if (reference != null) {
            searchType = SearchType.BIBLE
            "<${reference.renderCurrentLocalePlainText()}>"
        } else {
            arguments.query
        }
        // The range is rebuilt only after the type is settled, since the type decides which ranges
        // exist.
        updateRangeAdapter(arguments.referenceRangeTitle)
        queryText?.setText(query.orEmpty())
        // With no query the text and buttons are updated, but nothing runs.
        if (!query.isNullOrEmpty()) search(query) else updateButtons()
    }

    override fun makePendingRequest(arguments: ReadingFeatureArguments) {
        // Panel arguments that aren't SearchSettings are ignored.
        val settings = arguments.panelArguments as? SearchSettings ?: return
        if (view == null) {
            pendingSettings = settings
            return
        }
        runSearch(settings)
    }

    override fun setSearchFilterItem(searchFilterItem: SearchFilterItem) {
        searchFilter = searchFilterItem
        // A filter that carries a type switches the panel to that type. The range list is then
        // rebuilt, keeping the current title if the new type still offers it.
        searchFilterItem.searchType?.let { searchType = it }
        updateRangeAdapter(referenceRange?.displayableTitle)
        updateButtons()
    }

    override fun onSearchMore(searchResultType: SearchResultsProvider.SearchResultType) {
        val provider = providerFor(searchResultType)
        // Asks the matching provider for one more page of its own fetch size.
        provider.searchNext(provider.fetchSize)
    }

    override fun onSearchNextCompleted() {
        // Fuzzy results are asked for once the main search ends empty.
        if (searchResultsProvider.state == ISearchResultsProvider.SearchProviderState.FINISHED &&
            searchResultsProvider.size() == 0 && resultAdapter?.showFuzzy == false && searchType == SearchType.BASIC &&
            searchFilter != Constants.FACTBOOK_FILTER) {
            // showFuzzy is set before the fuzzy search starts, so later completions of the main
            // search don't start it again. The fuzzy search reuses the main search's query, type,
            // filter and range.
            resultAdapter?.showFuzzy = true
            searchResultsProviderFuzzy.search(copySettings(searchResultsProvider))
        }
        resultAdapter?.notifyDataSetChanged()
        // This runs after every page from any provider, so new groups appear expanded.
        expandAllGroups()
    }

    private fun search(query: String) {
        val settings = SearchSettings().also {
            // Blanks around the query are trimmed. A non-BIBLE search carries no range, title or
            // URL.
            it.searchQuery = query.trim()
            it.searchType = searchType
            it.searchFilter = searchFilter
            it.referenceRange = referenceRange.takeIf { searchType == SearchType.BIBLE }
            it.referenceRangeTitle = it.referenceRange?.displayableTitle
            it.referenceRangeURL = ReferenceRangeAdapter.getSelectedRangeURL(it.referenceRange)
        }
        runSearch(settings)
    }

    private fun runSearch(settings: SearchSettings) {
        val query = settings.searchQuery
        // Values in the settings override the panel's. A settings object without a filter takes
        // the panel's, so the saved term and the stored worksheet settings always have one.
        settings.searchType?.let { searchType = it }
        settings.searchFilter?.let { searchFilter = it } ?: run { settings.searchFilter = searchFilter }
        // Settings restored with only a range title are resolved through the range adapter for the
        // current type; an unknown title becomes the entire Bible.
        if (settings.referenceRange == null && settings.referenceRangeTitle != null) {
            updateRangeAdapter(settings.referenceRangeTitle)
            settings.referenceRange = referenceRange
            settings.referenceRangeURL = ReferenceRangeAdapter.getSelectedRangeURL(referenceRange)
        }
        if (queryText?.text?.toString() != query) queryText?.setText(query)
        updateButtons()
        // A null or empty query shows the saved searches instead, and nothing is saved or
        // searched.
        if (query.isNullOrEmpty()) {
            showSavedSearches()
            return
        }

        // Every non-empty search is saved, and its settings are written to the worksheet section
        // before any results arrive.
        SavedSearches.getInstance().add(SavedSearchTerm(query, searchFilter, searchType, settings.referenceRangeTitle))
        worksheetSectionId?.let {
            CommonLogosServices.getWorkspaceManager().updateWorksheetSectionSettings(it, SearchAppCommand(settings).save().toString())
        }

        // Without an adapter the search stops here, after the saving above.
        val adapter = resultAdapter ?: return
        adapter.showFuzzy = false
        // The Factbook top 3 show only when the filter isn't already the Factbook and the feature
        // is unlocked.
        adapter.showFactbookTop3 = searchFilter != Constants.FACTBOOK_FILTER &&
            LicenseManager.getInstance().isFactbookFeatureUnlocked
        val reference = referenceUtility.parseReference(query)
        // Reference text is shown only when the query parses as a reference and the Factbook top 3
        // are off.
        referenceTextProvider.showReference = reference != null && !adapter.showFactbookTop3
        if (referenceTextProvider.showReference)
            referenceTextProvider.reference = reference

        searchResultsProvider.search(settings)
        if (adapter.showFactbookTop3)
            // copySettings reads the main provider's state, so this must come after the search
            // call above.
            searchResultsProviderFactbookTop3.search(copySettings(searchResultsProvider))

        savedSearchesList?.isVisible = false
        resultsList?.isVisible = true
        // The main group's header names the current filter.
        adapter.nonFuzzyGroupHeader = getString(R.string.search_results_in, searchFilter.label)
        adapter.notifyDataSetChanged()
        expandAllGroups()
    }

    /**
     * Rebuilds settings from the provider's current query, type, filter and range. The range title
     * is not carried over.
     */
    private fun copySettings(provider: SearchResultsProvider): SearchSettings =
        SearchSettings().also {
            it.searchQuery = provider.query.toString()
            it.searchType = provider.searchType
            it.searchFilter = provider.filter
            it.referenceRange = provider.referenceRange
            it.referenceRangeURL = ReferenceRangeAdapter.getSelectedRangeURL(provider.referenceRange)
        }

    private fun providerFor(searchResultType: SearchResultsProvider.SearchResultType): SearchResultsProvider =
        when (searchResultType) {
            SearchResultsProvider.SearchResultType.FACTBOOK_TOP_3 -> searchResultsProviderFactbookTop3
            SearchResultsProvider.SearchResultType.FUZZY -> searchResultsProviderFuzzy
            SearchResultsProvider.SearchResultType.NORMAL -> searchResultsProvider
        }

    /**
     * A resource hit opens the resource at the hit; a Factbook hit searches the Factbook for its title.
     */
    private fun openResult(result: SearchResultData) {
        // A Factbook hit switches the filter to the Factbook and searches for its title. This also
        // turns off the Factbook top 3 for that search.
        if (result.type == SearchResultData.SearchResultDataType.Factbook) {
            searchFilter = Constants.FACTBOOK_FILTER
            search(result.title.orEmpty())
            return
        }
        // A hit without a resource id does nothing. Otherwise the resource opens at the hit's
        // saved start position.
        val resourceId = result.resourceId ?: return
        val uri = LogosResUri.create(resourceId, null, result.startPosition?.saveToString(), null, null, null)
        CommonLogosServices.getWorkspaceManager().route(ReadingFeatureArguments(uri.uri))
    }

    private fun showSavedSearches() {
        // The list is rebuilt from the stored searches each time it is shown, and it stays hidden
        // when there are none.
        val activity = activity ?: return
        val searches = SavedSearches.getInstance().searches
        savedSearchesList?.setAdapter(SavedSearchesAdapter(searches, activity))
        savedSearchesList?.expandGroup(0)
        savedSearchesList?.isVisible = searches.isNotEmpty()
        resultsList?.isVisible = false
    }

    private fun showSearchTypePicker() {
        val fragment = SearchTypeFragment.newInstance(searchType)
        // A picked type rebuilds the range list, since only BIBLE shows the spinner and offers
        // more than the entire Bible.
        fragment.presenter.searchTypeReceiver = { type ->
            searchType = type
            updateRangeAdapter(referenceRange?.displayableTitle)
            updateButtons()
        }
        fragment.show(childFragmentManager, "SearchType")
    }

    private fun showWhichResourcesPicker() {
        val fragment = WhichResourcesFragment.newInstance(searchFilter)
        fragment.presenter.whichResourcesReceiver = this
        fragment.show(childFragmentManager, "WhichResources")
    }

    private fun updateRangeAdapter(rangeTitle: String?) {
        val context = context ?: return
        // A new adapter is made each time because its ranges are fixed by the type at
        // construction.
        val adapter = ReferenceRangeAdapter(context, searchType)
        val range = rangeTitle?.let { adapter.getReferenceRangeByTitle(it) }
        adapter.setSelectedReferenceRange(range, false)
        rangeAdapter = adapter
        // referenceRange takes the adapter's choice, so an unknown or null title yields the entire
        // Bible, even for non-Bible types.
        referenceRange = adapter.selectedReferenceRange
        rangeSpinner?.adapter = adapter
        // getPosition gives -1 when the range isn't found, which coerces to the first item.
        rangeSpinner?.setSelection(adapter.getPosition(referenceRange).coerceAtLeast(0))
        rangeSpinner?.isVisible = searchType == SearchType.BIBLE
    }

    private fun updateButtons() {
        typeButton?.text = searchType.localized
        filterButton?.text = searchFilter.label
    }

    private fun expandAllGroups() {
        val adapter = resultAdapter ?: return
        for (group in 0 until adapter.groupCount)
            resultsList?.expandGroup(group)
    }

    companion object {
        private const val WORKSHEET_SECTION_ID_KEY = "WorksheetSectionId"

        @JvmStatic
        fun newInstance(worksheetSectionId: String): SearchFragment =
            SearchFragment().apply {
                arguments = Bundle().apply { putString(WORKSHEET_SECTION_ID_KEY, worksheetSectionId) }
            }
    }
}
