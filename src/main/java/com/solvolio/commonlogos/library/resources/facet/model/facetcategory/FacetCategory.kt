/*
 * Contract for one facet category. Implementers supply a type and term counts, while the defaults
 * hide an already applied category and wrap its counts together with the type.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.library.resources.facet.model.FacetCategoryTerms
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount

interface FacetCategory {
    val facetCategoryType: FacetCategoryType

    fun getTermCounts(facetContext: FacetContext): List<FacetTermCount>

    fun canShow(facetContext: FacetContext): Boolean {
        // Once a facet of this type is applied, the category is not offered again.
        return facetCategoryType !in facetContext.appliedFacetCategoryTypes
    }

    fun getFacetCategoryTerms(facetContext: FacetContext): FacetCategoryTerms {
        return FacetCategoryTerms(facetCategoryType, getTermCounts(facetContext))
    }
}
