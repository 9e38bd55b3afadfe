/*
 * Subcategory of a Bible book guide category, holding a title, a list of links and a next value.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * next sits beside items here and shares its name with the section input's next field.
 */
data class BibleBookGuideSubcategoryDto @JsonCreator constructor (
    @param:JsonProperty("title") val title: String? = null,
    @param:JsonProperty("items") val items: List<LinkDto>? = null,
    @param:JsonProperty("next") val `next`: String? = null,
)
