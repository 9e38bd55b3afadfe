/*
 * One category in a Bible book guide section, grouping titled subcategories.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Both fields are nullable with null defaults, so either may be missing from the JSON.
 */
data class BibleBookGuideCategoryDto @JsonCreator constructor (
    @param:JsonProperty("title") val title: String? = null,
    @param:JsonProperty("items") val items: List<BibleBookGuideSubcategoryDto>? = null,
)
