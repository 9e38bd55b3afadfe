package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.digitallibrary.ValueCount

/**
 * Counts a facet category's values in the catalog and gives the filter of one value.
 */
interface IFacetSql {
    fun getFacetCounts(facetContext: FacetContext): List<ValueCount>

    fun getResourceFilterForTermId(id: String): SqlStatement
}
