/*
 * Builds the resource type facet from ResourceTypeFacetSql. Each counted Type string becomes a
 * term whose filter matches exactly that type.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.ResourceTypeFacetSql

class ResourceTypeFacetCategory : FacetCategory {
    /**
     * This value goes into every FacetTerm built here, so each term carries its category.
     */
    override val facetCategoryType = FacetCategoryType.RESOURCE_TYPE

    /**
     * One term per catalog type string, most common first.
     */
    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> =
        resourceTypeFacetSql.getFacetCounts(facetContext).map { type ->
            FacetTermCount(getFacetTermFromId(type.value), type.count)
        }

    /**
     * The catalog type string is both the id and the label.
     */
    fun getFacetTermFromId(id: String) =
        FacetTerm(facetCategoryType, id, id, resourceTypeFacetSql.getResourceFilterForTermId(id))

    companion object {
        // One ResourceTypeFacetSql is shared by every instance of this category.
        private val resourceTypeFacetSql = ResourceTypeFacetSql()
    }
}
