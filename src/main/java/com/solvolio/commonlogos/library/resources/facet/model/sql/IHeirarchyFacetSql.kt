package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.digitallibrary.ValueCount

/**
 * Like IFacetSql, for a category whose values form a tree: counts the children of parent.
 */
interface IHeirarchyFacetSql {
    fun getFacetCounts(facetContext: FacetContext, parent: String): List<ValueCount>

    fun getResourceFilterForTermId(termId: String): SqlStatement
}
