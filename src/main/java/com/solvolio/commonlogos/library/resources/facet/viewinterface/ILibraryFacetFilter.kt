/*
 * Toggles a progress bar, loads facet categories (which may be null) and resets the expandable
 * list.
 */
package com.solvolio.commonlogos.library.resources.facet.viewinterface

import com.solvolio.commonlogos.library.resources.facet.model.FacetCategoryTerms

/**
 * The facet filter view driven by LibraryFacetFilterPresenter.
 */
interface ILibraryFacetFilter {
    fun progressBarVisible(visible: Boolean)

    fun loadFacets(facets: List<FacetCategoryTerms>?)

    fun resetExpandableList()
}
