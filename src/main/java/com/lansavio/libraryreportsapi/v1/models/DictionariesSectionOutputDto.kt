/*
 * Dictionaries section result with the same shape as the devotionals one: article item groups plus
 * a next value, each nullable.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class DictionariesSectionOutputDto @JsonCreator constructor(

    @JsonProperty("items")
    val items: List<ArticleItemGroupDto>? = null,

    @JsonProperty("next")
    val next: String? = null,

)
