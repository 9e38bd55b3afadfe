/*
 * Builds user-tag facet terms from per-tag counts, using the tag value as both id and title and
 * attaching the filter statement UserTagsFacetSql returns for that tag.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.UserTagsFacetSql

class UserTagsFacetCategory: FacetCategory {
    override val facetCategoryType = FacetCategoryType.USER_TAGS

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> =
        userTagsFacetSql.getFacetCounts(facetContext).map { term ->
            FacetTermCount(getFacetTermFromId(term.value), term.count)
        }

    fun getFacetTermFromId(id: String) =
        FacetTerm(FacetCategoryType.USER_TAGS, id, id, userTagsFacetSql.getResourceFilterForTermId(id))

    companion object {
        // One instance shared by all UserTagsFacetCategory objects.
        private val userTagsFacetSql = UserTagsFacetSql()
    }
}
