/*
 * Maps publisher facet counts into FacetTermCount entries for the current FacetContext, using each
 * counted value unchanged as both the term id and the display label. Counts come from the
 * companion's PublisherFacetSql, which all instances share. The same helper builds the resource
 * filter stored in each term.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.library.resources.facet.model.FacetCategoryTerms
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.PublisherFacetSql
import com.solvolio.digitallibrary.ValueCount

class PublisherFacetCategory : FacetCategory {
    override val facetCategoryType: FacetCategoryType
        get() = FacetCategoryType.PUBLISHER

    override fun canShow(facetContext: FacetContext): Boolean {
        return super.canShow(facetContext)
    }

    override fun getFacetCategoryTerms(facetContext: FacetContext): FacetCategoryTerms {
        return super.getFacetCategoryTerms(facetContext)
    }

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val facetCounts: List<ValueCount> = publisherFacetSql.getFacetCounts(facetContext)
        val facetTermCounts = ArrayList<FacetTermCount>(facetCounts.size)
        // Output preserves the query's row order and counts; an empty query result gives an empty
        // list.
        for (facetCount in facetCounts) {
            facetTermCounts.add(
                    FacetTermCount(getFacetTermFromId(facetCount.value), facetCount.count)
            )
        }
        return facetTermCounts
    }

    fun getFacetTermFromId(facetTermId: String): FacetTerm {
        // Publisher names are shown exactly as returned, with no localization or lookup.
        return FacetTerm(
                FacetCategoryType.PUBLISHER,
                facetTermId,
                facetTermId,
                publisherFacetSql.getResourceFilterForTermId(facetTermId)
        )
    }

    companion object {
        private val publisherFacetSql = PublisherFacetSql()
    }
}
