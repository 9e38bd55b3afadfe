/*
 * Maps author facet counts from AuthorFacetSql into FacetTermCount entries for the current
 * FacetContext. Each counted value is used as both the term id and its displayed label, so names
 * appear exactly as the query returns them, with no lookup or localization. The companion's
 * AuthorFacetSql is shared by all instances and also supplies the per-term resource filter.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.library.resources.facet.model.FacetCategoryTerms
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.AuthorFacetSql
import com.solvolio.digitallibrary.ValueCount

class AuthorFacetCategory : FacetCategory {
    override val facetCategoryType: FacetCategoryType
        get() = FacetCategoryType.AUTHOR

    override fun canShow(facetContext: FacetContext): Boolean {
        return super.canShow(facetContext)
    }

    override fun getFacetCategoryTerms(facetContext: FacetContext): FacetCategoryTerms {
        return super.getFacetCategoryTerms(facetContext)
    }

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val facetCounts: List<ValueCount> = authorFacetSql.getFacetCounts(facetContext)
        val facetTermCounts = ArrayList<FacetTermCount>(facetCounts.size)
        // One entry per row, in query order; the list is sized up front to the row count, so no
        // resizing happens while filling it.
        for (facetCount in facetCounts) {
            facetTermCounts.add(
                    FacetTermCount(getFacetTermFromId(facetCount.value), facetCount.count))
        }
        return facetTermCounts
    }

    fun getFacetTermFromId(facetTermId: String): FacetTerm {
        return FacetTerm(
                FacetCategoryType.AUTHOR,
                facetTermId,
                facetTermId,
                authorFacetSql.getResourceFilterForTermId(facetTermId)
        )
    }

    companion object {
        private val authorFacetSql = AuthorFacetSql()
    }
}
