package com.solvolio.commonlogos.search

import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.search.SearchType

/**
 * A request to open the search panel: a query (in a resource, or with a saved filter and
 * reference range title), or a reference to search for in a resource. isUsePreviousButtonValues
 * keeps the panel's earlier filter and type where the request leaves them open.
 */
class SearchFeatureArguments private constructor(
    val resourceId: String?,
    val query: String?,
    val searchType: SearchType?,
    val reference: IDataTypeReference?,
    val filterSerialized: String?,
    val referenceRangeTitle: String?,
    val isUsePreviousButtonValues: Boolean
) {
    constructor(resourceId: String?, query: String?, searchType: SearchType?, usePreviousButtonValues: Boolean)
        : this(resourceId, query, searchType, null, null, null, usePreviousButtonValues)

    constructor(resourceId: String?, reference: IDataTypeReference, usePreviousButtonValues: Boolean)
        : this(resourceId, null, null, reference, null, null, usePreviousButtonValues)

    constructor(query: String?, searchType: SearchType?, filterSerialized: String, referenceRangeTitle: String?, usePreviousButtonValues: Boolean)
        : this(null, query, searchType, null, filterSerialized, referenceRangeTitle, usePreviousButtonValues)
}
