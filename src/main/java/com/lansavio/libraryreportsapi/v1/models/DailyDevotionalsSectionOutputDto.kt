/*
 * Jackson maps a daily devotionals section's article item groups and its next value, and absent
 * keys stay null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class DailyDevotionalsSectionOutputDto @JsonCreator constructor(

    @JsonProperty("items")
    val items: List<ArticleItemGroupDto>? = null,

    @JsonProperty("next")
    val next: String? = null,

)
