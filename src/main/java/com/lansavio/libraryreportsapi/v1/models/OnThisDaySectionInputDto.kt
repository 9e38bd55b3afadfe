package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * OnThisDaySectionInputDto Model
 */
data class OnThisDaySectionInputDto @JsonCreator constructor(
    @JsonProperty("limit") val limit: kotlin.Int? = null,
    @JsonProperty("next") val next: kotlin.String? = null
) {

}
