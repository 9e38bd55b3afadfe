/*
 * Pairs a note facet filter with its term label, built by Jackson from the named JSON properties,
 * and shows it as a chip with no count.
 */
package com.solvolio.notes.model

import androidx.annotation.Keep
import com.lansavio.notesapi.v1.models.NoteFacetFilterDto
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.solvolio.architecture.facetfilter.viewinterface.IChipTerm

/**
 * Keeps the class through code shrinking so that Jackson can build it by reflection.
 */
@Keep
data class FilterItemModel @JsonCreator constructor(
  @JsonProperty("noteFacetFilter") val noteFacetFilter: NoteFacetFilterDto,
  @JsonProperty("facetTermLabel") val facetTermLabel: String
) : IChipTerm {
  override val chipLabel: String = facetTermLabel
  override val chipCount: String? = null
}
