package com.solvolio.navigation

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.search.SearchFeatureArguments
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.search.SearchFilterItem
import com.solvolio.digitallibrary.search.SearchSettings
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility

/// <summary>
/// A command for opening a Search view in the app shell.
/// </summary>
class SearchAppCommand() : AppCommand("Search") {
    private var usePreviousButtonValues = true
    private var query:String? = null
    private var resourceId:String? = null
    private var reference:IDataTypeReference? = null
    private var searchType:SearchType? = null
    private var filterSerialized:String? = null
    private var referenceRangeTitle:String? = null

    /// <summary>
    /// Constructs a SearchAppCommand from search feature arguments.
    /// </summary>
    /// <param name="featureArguments">The arguments for the SearchFeatureActivity.</param>
    constructor(featureArguments: SearchFeatureArguments):this() {
        this.query = featureArguments.query
        this.resourceId = featureArguments.resourceId
        this.reference = featureArguments.reference
        this.usePreviousButtonValues = featureArguments.isUsePreviousButtonValues
        this.searchType = featureArguments.searchType
        // A missing search type stays null only when previous button values are reused; otherwise
        // it falls back to BASIC.
        if (this.searchType == null) {
            this.searchType = if (this.usePreviousButtonValues) null else SearchType.BASIC
        }
    }

    /// <summary>
    /// Constructs a SearchAppCommand from a basic search.
    /// </summary>
    /// <param name="searchSettings">The current search settings.</param>
    constructor(searchSettings: SearchSettings):this() {
        query = searchSettings.searchQuery

        // The reference and resource are not carried over from the search settings.
        resourceId = null
        reference = null

        // Settings-based commands always carry an explicit type and never reuse previous button
        // values.
        searchType = searchSettings.searchType ?: SearchType.BASIC
        filterSerialized = searchSettings.searchFilter.saveToString()
        // A live reference range takes precedence over the stored title. Only the title is kept,
        // never the range itself.
        referenceRangeTitle = searchSettings.referenceRange?.displayableTitle ?: searchSettings.referenceRangeTitle
        usePreviousButtonValues = false
    }

    /// <summary>
    /// Converts this instance of a SearchAppCommand into a SearchFeatureArguments.
    /// </summary>
    /// <returns>The new SearchFeatureArguments based on the contents of this instance.</returns>
    fun toSearchFeatureArguments():SearchFeatureArguments {
        val reference = this.reference
        val filterSerialized = this.filterSerialized
        // The reference wins over the filter. When both are set, the query, type, filter and range
        // title are dropped.
        return if (reference != null)
            SearchFeatureArguments(this.resourceId, reference, this.usePreviousButtonValues)
        else if (filterSerialized != null)
            // The filter form keeps the range title but drops the resource id.
            SearchFeatureArguments(this.query, this.searchType, filterSerialized, this.referenceRangeTitle, this.usePreviousButtonValues)
        else
            SearchFeatureArguments(this.resourceId, this.query, this.searchType, this.usePreviousButtonValues)
    }

    /// <summary>
    /// Converts this instance of a SearchAppCommand into a basic SearchSettings.
    /// </summary>
    /// <returns>The new SearchSettings based on the contents of this instance.</returns>
    fun toSearchSettings():SearchSettings {
        val searchSettings = SearchSettings()
        searchSettings.searchQuery = this.query
        searchSettings.searchType = this.searchType
        searchSettings.searchFilter = SearchFilterItem.restoreFromString(filterSerialized)
        // The range cannot be rebuilt from this command, so only its title carries over.
        searchSettings.referenceRange = null
        searchSettings.referenceRangeTitle = this.referenceRangeTitle
        // This also clears the flag on this command, so a later save records "false".
        usePreviousButtonValues = false
        return searchSettings
    }

    /// <summary>
    /// Executes the SearchAppCommand by adding a worksheet for it.
    /// </summary>
    override fun executeCore() {
        CommonLogosServices.getWorkspaceManager().addWorksheet(this.save().toString())
    }

    /// <summary>
    /// Loads the parameters that represent this instance of a SearchAppCommand.
    /// </summary>
    /// <param name="parameters">The parameters representing this SearchAppCommand.</param>
    override fun loadCore(parameters: ParametersDictionary) {
        // Every field except searchType is overwritten, so a key absent from the parameters clears
        // the existing value.
        this.query = parameters.get("QueryText")
        val resourceProvider = ParametersDictionary(parameters.get("BibleResourceProvider"))
        this.resourceId = resourceProvider.get("ResourceId")
        this.reference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(parameters.get("Reference"))

        val searchKind: String? = parameters.get("SearchKindName")
        if (searchKind != null) {
            // Both Bible and morph kinds load as BIBLE, and any other name loads as BASIC. Saving
            // always writes "BibleSearch" for BIBLE, so "MorphSearch" comes back as "BibleSearch".
            // Without this key, the type keeps its current value.
            if (searchKind == "BibleSearch" || searchKind == "MorphSearch") {
                this.searchType = SearchType.BIBLE
            } else {
                this.searchType = SearchType.BASIC
            }
        }

        this.filterSerialized = parameters.get("FilterSerialized")
        this.referenceRangeTitle = parameters.get("ReferenceRangeTitle")
        this.usePreviousButtonValues = parameters.get("UsePreviousButtonValues") == "true"
    }

    /// <summary>
    /// Gets the parameters that represent this instance of a SearchAppCommand.
    /// </summary>
    /// <param name="parameters">The parameters to populate with the parameters of this command.</param>
    override fun saveCore(parameters: ParametersDictionary) {
        parameters.put("", "Search")

        if (query != null)
            parameters.put("QueryText", query)

        if (resourceId != null) {
            val resourceProvider = ParametersDictionary()
            // The resource id is nested as a serialized dictionary, matching how loadCore reads
            // BibleResourceProvider.
            resourceProvider.put("ResourceId", resourceId!!)
            parameters.put("BibleResourceProvider", resourceProvider.toString())
        }

        if (reference != null)
            parameters.put("Reference", reference!!.saveToString())

        if (searchType != null)
            parameters.put("SearchKindName", if (this.searchType == SearchType.BIBLE) "BibleSearch" else "BasicSearch")

        if (filterSerialized != null)
            parameters.put("FilterSerialized", filterSerialized)

        if (referenceRangeTitle != null)
            parameters.put("ReferenceRangeTitle", referenceRangeTitle)

        // Always written, unlike the optional keys above, so a reload reads the saved value rather
        // than defaulting.
        parameters.put("UsePreviousButtonValues", if (usePreviousButtonValues) "true" else "false")
    }

    override fun canExecuteCore(): Boolean {
        return true
    }

    companion object
}
