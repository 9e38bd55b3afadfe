/*
 * Callbacks to the facet filter view: toggle its progress bar, show facets or reset the list.
 */
package com.solvolio.notes.viewinterface

import com.lansavio.notesapi.v1.models.NoteFacetResponseDto

/**
 * The notes facet filter modal.
 */
interface IFilter {
    fun progressBarVisible(visible: Boolean)
    /**
     * The facets list may be null.
     */
    fun loadFacets(facets: MutableList<NoteFacetResponseDto>?)
    fun resetExpandableList()
}
