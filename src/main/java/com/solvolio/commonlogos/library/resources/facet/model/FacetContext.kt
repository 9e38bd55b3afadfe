/*
 * Holds the inputs for one facet query, and finds which facet terms are already applied to it, by
 * category.
 */
package com.solvolio.commonlogos.library.resources.facet.model

import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.FacetCategoryType
import com.solvolio.digitallibrary.CommonResourceType

data class FacetContext(
    val resourceFilter: String,
    val resourceTypes: List<CommonResourceType>,
    val audioOnly: Boolean,
    val facetLabelFilter: String,
    val facetsAppliedList: List<FacetTerm>
) {
    val appliedFacetCategoryTypes = facetsAppliedList.map { it.categoryType }

    fun getApplied(facetCategoryType: FacetCategoryType): FacetTerm? {
        // Returns the first applied term of that category, or null when none of that category is
        // applied.
        return facetsAppliedList.firstOrNull { it.categoryType == facetCategoryType }
    }
}
