package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * OnThisDaySectionOutputDto Model
 */
data class OnThisDaySectionOutputDto @JsonCreator constructor(
    @JsonProperty("items") val items: kotlin.collections.List<DayOfYearArticleDto>? = null,
    @JsonProperty("next") val next: kotlin.String? = null
) {

}
