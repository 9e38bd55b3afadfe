/*
 * Output of a Bible book guide section: a nullable list of categories.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Top of the nesting section, then category, then subcategory, then link.
 */
data class BibleBookGuideSectionOutputDto @JsonCreator constructor (
    @param:JsonProperty("items") val items: List<BibleBookGuideCategoryDto>? = null,
)
